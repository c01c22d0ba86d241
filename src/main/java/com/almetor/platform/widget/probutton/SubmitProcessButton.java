/*
 * Button whose setProgress both sets its label and repaints a translucent bar under the text,
 * covering the same fraction of the button's width.
 */
package com.almetor.platform.widget.probutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that shows download progress: a bar filling from the left and the text
 * "下载中 N%", "下载完成" at 100, "下载失败" for a negative value.
 */
public class SubmitProcessButton extends Button {

    private int progress;
    private final Paint paint = new Paint();

    public SubmitProcessButton(Context context) {
        this(context, null);
    }

    public SubmitProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x5534A853);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // A progress of exactly 0 leaves the current text unchanged, and values over 100 read as
        // finished.
        if (progress < 0) {
            setText("下载失败");
        } else if (progress >= 100) {
            setText("下载完成");
        } else if (progress > 0) {
            setText("下载中 " + progress + "%");
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            // Bar width is clamped to 100 percent, so 200 px wide at 40 gives 80 px; it is drawn
            // before super.onDraw so the text stays on top.
            canvas.drawRect(0, 0, getWidth() * Math.min(progress, 100) / 100f, getHeight(), paint);
        }
        super.onDraw(canvas);
    }
}
