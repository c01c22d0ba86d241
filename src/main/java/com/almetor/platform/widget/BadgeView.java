/*
 * Builds the badge's look in code: white bold 11sp text on a rounded red background, with sizes
 * scaled by screen density. The constructor wraps the target only when it already sits in a
 * ViewGroup, then applies the default top-right position. setBadgePosition can move the badge
 * later; show and hide only toggle its visibility.
 */
package com.almetor.platform.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red count shown over a target view. The target is wrapped in a FrameLayout in its
 * parent and the badge is laid over it at the chosen corner. Hidden until show().
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    public BadgeView(Context context, View target) {
        super(context);
        // Sizes are dp values times density. At density 2, for example, the minimum width is 32
        // px, the side padding is 8 px and the corner radius is 16 px.
        float d = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (16 * d));
        setPadding((int) (4 * d), 0, (int) (4 * d), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFF23C3C);
        bg.setCornerRadius(8 * d);
        setBackground(bg);
        setVisibility(GONE);
        // Without a parent ViewGroup nothing is wrapped and the badge joins no layout, though its
        // position params are still set below.
        if (target != null && target.getParent() instanceof ViewGroup) attach(target);
        setBadgePosition(POSITION_TOP_RIGHT);
    }

    /**
     * The frame takes the target's index and layout params, so siblings keep their order and the
     * frame fills the target's old space. The target then sits in the frame with its old width and
     * height. The badge is added last, so it draws on top.
     */
    private void attach(View target) {
        FrameLayout frame = new FrameLayout(getContext());
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        parent.removeView(target);
        parent.addView(frame, index, lp);
        frame.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
        frame.addView(this);
    }

    /**
     * Unknown values fall back to top right. The params are replaced as a whole, and the gravity
     * is applied by the wrapping FrameLayout.
     */
    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case POSITION_TOP_LEFT:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_RIGHT:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case POSITION_CENTER:
                gravity = Gravity.CENTER;
                break;
            default:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
