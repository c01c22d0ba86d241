/*
 * FrameLayout-based list whose content scrolls inside an inner ScrollView, to which subclasses add
 * their rows. dispatchTouchEvent watches the finger before the ScrollView sees the event,
 * onContentScrolled reacts to each scroll change, and both feed setScrollState, which notifies
 * only on a real change. mIdleCheck is posted 80 ms after the finger lifts, or after the last
 * scroll change while no finger is down, and moves the state back to idle.
 */
package com.almetor.platform.widget.listview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * A list scrolled by an inner ScrollView. Reports scroll states like AbsListView: touch scroll
 * while a finger drags, fling while it moves on its own, idle once it stops.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Milliseconds without a new scroll change before the list counts as idle.
     */
    private static final int IDLE_DELAY = 80;
    protected final ScrollView mScrollView;
    private OnScrollListener mOnScrollListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private boolean mTouching;
    private float mDownY;
    private final int mTouchSlop;

    private final Runnable mIdleCheck = new Runnable() {
        @Override
        public void run() {
            if (!mTouching) setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    };

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // onScrollChanged is overridden so that every change of scroll offset, from touch or
        // fling, reaches onContentScrolled.
        mScrollView = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                onContentScrolled();
            }
        };
        mScrollView.setVerticalScrollBarEnabled(false);
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mScrollView.canScrollVertically(direction);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                mDownY = ev.getY();
                // A new touch cancels any pending idle check, so the state cannot drop to idle in
                // the middle of a gesture.
                removeCallbacks(mIdleCheck);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the system touch slop do not count as scrolling, for example a tap
                // that drifts a few pixels.
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                // Only a drag that scrolled turns into a fling on release; a plain tap stays idle,
                // and the idle check changes nothing.
                if (mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                }
                removeCallbacks(mIdleCheck);
                postDelayed(mIdleCheck, IDLE_DELAY);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onContentScrolled() {
        // A scroll that starts without a touch scroll seen, for example a programmatic one, begins
        // as touch scroll or fling depending on whether a finger is down.
        if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            setScrollState(mTouching ? OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                    : OnScrollListener.SCROLL_STATE_FLING);
        }
        if (mOnScrollListener != null) {
            int first = getFirstVisiblePosition();
            // visibleItemCount is last minus first plus one; for example, first 4 and last 9 give
            // 6.
            mOnScrollListener.onScroll(this, first, getLastVisiblePosition() - first + 1, getCount());
        }
        if (!mTouching) {
            // idle once no scroll change came for a while
            removeCallbacks(mIdleCheck);
            postDelayed(mIdleCheck, IDLE_DELAY);
        }
    }

    private void setScrollState(int state) {
        if (state == mScrollState) return;
        mScrollState = state;
        if (mOnScrollListener != null) mOnScrollListener.onScrollStateChanged(this, state);
    }
}
