/*
 * A ListView that starts a refresh when the user drags down from the very top by more than
 * PULL_DISTANCE pixels. It shows a "正在加载..." header row and calls OnRefreshListenerHeader once,
 * then stays in the refreshing state until onRefreshCompleteHeader hides the header again. Every
 * touch-down is also reported to OnViewDown.
 */
package com.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 聊天列表: 在顶部下拉超过约 80px 时刷新 (头部显示"正在加载..."), 按下时通知 OnViewDown
 */
public class DropdownListView extends ListView {
    /**
     * A move must exceed this many pixels. From a down at y=100, a move to y=181 (81 px) starts a
     * refresh but y=180 does not. A quarter of it, 20 px, pads the header above and below.
     */
    private static final int PULL_DISTANCE = 80;
    private TextView headerText;
    private OnRefreshListenerHeader onRefreshListenerHeader;
    private OnViewDown onViewDown;
    /**
     * Set when a refresh starts and cleared only by onRefreshCompleteHeader; while it is set,
     * further pulls fire no callback.
     */
    private boolean refreshing;
    /**
     * Decided once per gesture at ACTION_DOWN, so a drag that begins mid-list cannot start a
     * refresh even if it scrolls up to the top.
     */
    private boolean atTop;
    private float downY;

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setText("正在加载...");
        headerText.setGravity(Gravity.CENTER);
        int pad = PULL_DISTANCE / 4;
        headerText.setPadding(0, pad, 0, pad);
        // With the text GONE the wrapping header collapses to zero height until a refresh shows
        // it.
        headerText.setVisibility(View.GONE);
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added as a header with no data that cannot be selected, so it occupies list position 0
        // above the adapter rows.
        addHeaderView(header, null, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            // Top means position 0 is visible and its view is not scrolled above the top padding;
            // an empty list also counts as top.
            atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
            if (onViewDown != null) {
                onViewDown.ondown();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (atTop && !refreshing && ev.getY() - downY > PULL_DISTANCE) {
                refreshing = true;
                headerText.setVisibility(View.VISIBLE);
                // Scrolls to position 0 so the header that was just shown is in view.
                setSelection(0);
                if (onRefreshListenerHeader != null) {
                    onRefreshListenerHeader.onRefresh();
                }
            }
            break;
        }
        // Every event still reaches ListView, so ordinary scrolling keeps working during a pull.
        return super.onTouchEvent(ev);
    }

    /** 刷新完成, 收起头部 */
    public void onRefreshCompleteHeader() {
        refreshing = false;
        headerText.setVisibility(View.GONE);
    }

    public void setOnRefreshListenerHead(OnRefreshListenerHeader onRefreshListenerHeader) {
        this.onRefreshListenerHeader = onRefreshListenerHeader;
    }

    public void setOnViewDown(OnViewDown onViewDown) {
        this.onViewDown = onViewDown;
    }

    public interface OnRefreshListenerHeader {
        void onRefresh();
    }

    public interface OnViewDown {
        void ondown();
    }
}
