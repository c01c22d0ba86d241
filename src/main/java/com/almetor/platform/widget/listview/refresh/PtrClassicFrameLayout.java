/*
 * Pull-to-refresh frame whose header is a centered grey text line. The base frame reports each
 * header state through onHeaderState, and this subclass swaps the label; all pulling and animation
 * stay in the base class.
 */
package com.almetor.platform.widget.listview.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * PtrFrameLayout with a plain text header.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private final TextView mHeaderText;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderText.setTextColor(0xFF666666);
        // 15 dp of vertical padding converted to pixels, for example 30 px at density 2.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        mHeaderText.setPadding(0, pad, 0, pad);
        mHeaderText.setText("下拉刷新");
        setHeaderView(mHeaderText);
    }

    @Override
    protected void onHeaderState(int state) {
        mHeaderText.setText(state == STATE_REFRESHING ? "正在刷新" : state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
    }
}
