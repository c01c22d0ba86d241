/*
 * ImageView that, once both picture dimensions are set and positive, takes the offered width and
 * derives its height from the picture's aspect ratio; otherwise it measures like a normal
 * ImageView.
 */
package com.almetor.platform.widget.listview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width in the ratio of the picture size set beforehand.
 */
public class ScaleImageView extends ImageView {

    private int imageWidth;
    private int imageHeight;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each setter requests a new layout so the height follows at once.
     */
    public void setImageWidth(int w) {
        imageWidth = w;
        requestLayout();
    }

    public void setImageHeight(int h) {
        imageHeight = h;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width carries no usable size, so that case falls back to the normal
        // measure.
        if (imageWidth > 0 && imageHeight > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Multiplied in long before dividing to avoid int overflow: width 1080 with a 400 by
            // 300 picture gives 810.
            setMeasuredDimension(width, (int) ((long) width * imageHeight / imageWidth));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
