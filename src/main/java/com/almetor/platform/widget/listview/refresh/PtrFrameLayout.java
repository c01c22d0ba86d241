/*
 * Moves a header and one content view down together as the finger drags, and drives the refresh
 * cycle. dispatchTouchEvent turns vertical drags into an offset through setOffset, which shifts
 * both children without a new layout; onLayout places them from that same offset, so a later
 * layout keeps the position. Three things call performRefresh: a release past the threshold, a
 * pull past it in pull-to-refresh mode, and autoRefresh. performRefresh marks the frame refreshing
 * and calls the PtrHandler; refreshComplete waits out the minimum loading time and then animates
 * the header away. Each new animation or drag cancels the running one.
 */
package com.almetor.platform.widget.listview.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container of one content view with a header above it. Pulling the content
 * down past the header (times the ratio) starts a refresh through the PtrHandler; refreshComplete()
 * hides the header again, not before the minimum loading time.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Values passed to onHeaderState: pulled but below the threshold, past the threshold, and
     * refreshing.
     */
    protected static final int STATE_PULL = 0, STATE_RELEASE = 1, STATE_REFRESHING = 2;

    private View mHeader;
    private View mContent;
    private PtrHandler mPtrHandler;
    /**
     * Finger distance is divided by this, so a 34 px drag moves the header by 20 px.
     */
    private float mResistance = 1.7f;
    /**
     * Refresh threshold as a multiple of the header height: a 100 px header must be pulled 120 px.
     */
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    /**
     * Milliseconds for settling after a drag and for the opening animation of autoRefresh.
     */
    private int mDurationToClose = 200;
    /**
     * Milliseconds for hiding the header once a refresh has completed.
     */
    private int mDurationToCloseHeader = 1000;
    private boolean mPullToRefresh;
    private boolean mKeepHeaderWhenRefresh = true;
    /**
     * Minimum time in milliseconds a refresh stays visible, counted from performRefresh.
     */
    private int mLoadingMinTime = 500;
    private boolean mRefreshing;
    private long mRefreshStart;
    /**
     * Pixels the header and content are pushed down; 0 is the resting position, and a drag never
     * takes it below 0.
     */
    private int mOffset;
    /**
     * True while the current gesture is dragging the header instead of reaching the content.
     */
    private boolean mPulling;
    private float mDownY, mLastY;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    /**
     * Ends a refresh; it is run directly or posted by refreshComplete, and removed before each new
     * post so at most one is pending.
     */
    private final Runnable mComplete = new Runnable() {
        @Override
        public void run() {
            mRefreshing = false;
            onHeaderState(STATE_PULL);
            animateOffsetTo(0, mDurationToCloseHeader);
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Adds the header at index 0 so getContentView can tell it apart; an earlier header is removed
     * first.
     */
    protected void setHeaderView(View header) {
        if (mHeader != null) removeView(mHeader);
        mHeader = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Called when the header should show another state; subclasses show it. */
    protected void onHeaderState(int state) {
    }

    public View getHeaderView() {
        return mHeader;
    }

    /**
     * On first use, caches the last child that is not the header; with no such child it stays null
     * and is searched again on the next call.
     */
    public View getContentView() {
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mHeader) mContent = getChildAt(i);
            }
        }
        return mContent;
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    /** true: the refresh starts while pulling, as soon as the header is pulled far enough. */
    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        mKeepHeaderWhenRefresh = keep;
    }

    public void setLoadingMinTime(int time) {
        mLoadingMinTime = time;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the header and starts a refresh unless one is running. atOnce skips the animation. */
    public void autoRefresh(boolean atOnce) {
        // A running refresh is left alone, so repeated calls do not restart it or call the handler
        // again.
        if (mRefreshing) return;
        // Without keep-header the offset goes to 0, so the refresh runs with the header hidden.
        int target = mKeepHeaderWhenRefresh ? headerHeight() : 0;
        if (atOnce) {
            setOffset(target);
        } else {
            animateOffsetTo(target, mDurationToClose);
        }
        // The refresh starts at once, without waiting for the animation to finish.
        performRefresh();
    }

    public void refreshComplete() {
        if (!mRefreshing) return;
        // Cancels a pending completion so that repeated calls schedule only one.
        removeCallbacks(mComplete);
        // Remaining minimum time: with a 500 ms minimum and a refresh started 200 ms ago, left is
        // 300 and completion is posted; zero or a negative value runs it now.
        long left = mLoadingMinTime - (SystemClock.uptimeMillis() - mRefreshStart);
        if (left > 0) {
            postDelayed(mComplete, left);
        } else {
            mComplete.run();
        }
    }

    private void performRefresh() {
        mRefreshing = true;
        mRefreshStart = SystemClock.uptimeMillis();
        onHeaderState(STATE_REFRESHING);
        if (mPtrHandler != null) mPtrHandler.onRefreshBegin(this);
    }

    private int headerHeight() {
        return mHeader == null ? 0 : mHeader.getMeasuredHeight();
    }

    private boolean overThreshold() {
        // Compared in float, so the header height times the ratio need not be a whole number.
        return mOffset >= headerHeight() * mRatioOfHeaderHeightToRefresh;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContentView();
        // When the frame is disabled or has no content, touches pass through unchanged.
        if (!isEnabled() || content == null) return super.dispatchTouchEvent(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            // A new gesture resets the pull flag and remembers where it started.
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                mLastY = y;
                // A drag becomes a pull only from rest and not during a refresh, once it has gone
                // down more than the touch slop and the handler allows it.
                if (!mPulling && !mRefreshing && mOffset == 0 && y - mDownY > mTouchSlop && mPtrHandler != null
                        && mPtrHandler.checkCanDoRefresh(this, content, mHeader)) {
                    mPulling = true;
                    // the content loses the gesture
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    // The first step counts only the distance beyond the slop, so the header does
                    // not jump: down at 100, slop 8, now at 130 gives dy 22 and an offset of 12 at
                    // resistance 1.7.
                    dy = y - mDownY - mTouchSlop;
                }
                if (mPulling) {
                    // Dragging takes over from any settling animation.
                    if (mAnimator != null) mAnimator.cancel();
                    // Moving back up lowers the offset but never below 0; the division result is
                    // truncated to whole pixels.
                    setOffset(Math.max(0, mOffset + (int) (dy / mResistance)));
                    // In pull-to-refresh mode the refresh starts while the finger is still down.
                    if (mPullToRefresh && overThreshold() && !mRefreshing) {
                        performRefresh();
                    } else if (!mRefreshing) {
                        onHeaderState(overThreshold() ? STATE_RELEASE : STATE_PULL);
                    }
                    // Consumed here, so the content never sees the moves of a pull.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // A release past the threshold starts a refresh if none is running.
                    if (!mRefreshing && overThreshold()) performRefresh();
                    // A refreshing frame keeps the header fully open, otherwise the header springs
                    // back to rest; a cancelled gesture takes the same path.
                    if (mRefreshing && mKeepHeaderWhenRefresh) {
                        animateOffsetTo(headerHeight(), mDurationToClose);
                    } else {
                        animateOffsetTo(0, mDurationToClose);
                    }
                    // Up and cancel events that end a pull are consumed and do not reach the
                    // content.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void animateOffsetTo(int to, int duration) {
        // Stops any running animation first so its updates do not fight the new one; an offset
        // already at the target starts nothing.
        if (mAnimator != null) mAnimator.cancel();
        if (mOffset == to) return;
        mAnimator = ValueAnimator.ofInt(mOffset, to);
        // A negative duration from a setter is clamped to 0.
        mAnimator.setDuration(Math.max(0, duration));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * Moves both children by the change only, so each call is cheap and a repeated equal value
     * does nothing.
     */
    private void setOffset(int offset) {
        int delta = offset - mOffset;
        if (delta == 0) return;
        mOffset = offset;
        if (mHeader != null) mHeader.offsetTopAndBottom(delta);
        // getContentView fills mContent, which is then used directly.
        if (getContentView() != null) mContent.offsetTopAndBottom(delta);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (child == mHeader) {
                // The header gets an unspecified height so it measures its natural size; it is
                // left out of the frame's own height.
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                h = Math.max(h, child.getMeasuredHeight());
            }
            w = Math.max(w, child.getMeasuredWidth());
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children start at the top padding pushed down by mOffset, with the header's bottom edge
        // on the content's top, so at offset 0 the header sits entirely above the padding edge.
        int left = getPaddingLeft(), top = getPaddingTop() + mOffset;
        if (mHeader != null) {
            mHeader.layout(left, top - mHeader.getMeasuredHeight(), left + mHeader.getMeasuredWidth(), top);
        }
        View content = getContentView();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
    }
}
