/*
 * Lays adapter rows into two equal-width vertical LinearLayouts inside the ScrollView from
 * PLA_AbsListView, with footer views in a separate layout beneath them. fillColumns builds every
 * row at once, on setAdapter and on each adapter change, and puts each row into whichever column
 * is shorter so far. mItemViews keeps the rows in adapter order, so click and visibility lookups
 * can turn a view back into its position; positions past the adapter's count belong to footers.
 */
package com.almetor.platform.widget.listview.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Waterfall list of two columns: each row goes to the shorter column, footer views sit below
 * both columns. Rows are rebuilt whenever the adapter reports a change.
 */
public class MultiColumnListView extends PLA_AbsListView {

    private static final int COLUMNS = 2;
    private final LinearLayout[] mColumns = new LinearLayout[COLUMNS];
    private final LinearLayout mFooterLayout;
    /**
     * Index i holds the view for adapter position i; mItemClick and the visible-position methods
     * rely on this.
     */
    private final ArrayList<View> mItemViews = new ArrayList<View>();
    private final ArrayList<View> mFooterViews = new ArrayList<View>();
    private ListAdapter mAdapter;
    private FooterAdapter mWrapper;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillColumns();
        }

        @Override
        public void onInvalidated() {
            fillColumns();
        }
    };

    private final OnClickListener mItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view's index in mItemViews is its adapter position; indexOf gives -1 for a view
            // that is no longer in the list.
            int position = mItemViews.indexOf(v);
            if (position >= 0 && mAdapter != null && position < mAdapter.getCount()) {
                performItemClick(v, position, mAdapter.getItemId(position));
            }
        }
    };

    public MultiColumnListView(Context context) {
        this(context, null);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COLUMNS; i++) {
            mColumns[i] = new LinearLayout(context);
            mColumns[i].setOrientation(LinearLayout.VERTICAL);
            row.addView(mColumns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterLayout = new LinearLayout(context);
        mFooterLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mScrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The adapter given to setAdapter with the footer views appended; their items are null. */
    @Override
    public ListAdapter getAdapter() {
        return mWrapper;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter
        // triggers fillColumns.
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        mWrapper = adapter == null ? null : new FooterAdapter();
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        fillColumns();
    }

    public void addFooterView(View v) {
        if (mFooterViews.contains(v)) return;
        mFooterViews.add(v);
        mFooterLayout.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public boolean removeFooterView(View v) {
        if (!mFooterViews.remove(v)) return false;
        mFooterLayout.removeView(v);
        return true;
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    @Override
    public int getCount() {
        return (mAdapter == null ? 0 : mAdapter.getCount()) + mFooterViews.size();
    }

    private void fillColumns() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Before the first layout getWidth() is 0, so the screen width is used instead; each
        // column then gets width / 2, for example 540 px per column on a 1080 px screen.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int columnSpec = MeasureSpec.makeMeasureSpec(width / COLUMNS, MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int[] heights = new int[COLUMNS];
        for (LinearLayout column : mColumns) column.removeAllViews();
        // Old row views are passed back to getView by position as convertView, so an adapter that
        // reuses them does not need to inflate again.
        ArrayList<View> old = new ArrayList<View>(mItemViews);
        mItemViews.clear();
        for (int i = 0; i < count; i++) {
            View convert = i < old.size() ? old.get(i) : null;
            View v = mAdapter.getView(i, convert, mColumns[0]);
            // A returned view may still have a parent, and addView would throw
            // IllegalStateException for such a view.
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
            v.setOnClickListener(mItemClick);
            // Strict less-than sends ties to the lower column: heights 200 and 200 pick column 0,
            // while heights 300 and 200 pick column 1.
            int shortest = 0;
            for (int c = 1; c < COLUMNS; c++) {
                if (heights[c] < heights[shortest]) shortest = c;
            }
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The row is measured at the exact column width with unbounded height, so
            // getMeasuredHeight is its natural height for balancing the columns.
            v.measure(columnSpec, unspecified);
            heights[shortest] += v.getMeasuredHeight();
            mColumns[shortest].addView(v);
            mItemViews.add(v);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        // Row bottoms are relative to their column, which starts at the top of the scrolled
        // content, so they compare directly with scrollY; if no row reaches below it, the row
        // count is returned.
        int top = mScrollView.getScrollY();
        for (int i = 0; i < mItemViews.size(); i++) {
            View v = mItemViews.get(i);
            if (v.getBottom() > top) return i;
        }
        return mItemViews.size();
    }

    /** Counts a footer as visible when its top reaches the bottom edge, so the bottom shows getCount()-1. */
    @Override
    public int getLastVisiblePosition() {
        int bottom = mScrollView.getScrollY() + mScrollView.getHeight();
        for (int i = mFooterViews.size() - 1; i >= 0; i--) {
            // Footer tops are relative to mFooterLayout, so its own top is added; scanning from
            // the last footer returns the lowest footer on screen.
            if (mFooterLayout.getTop() + mFooterViews.get(i).getTop() <= bottom) {
                return mItemViews.size() + i;
            }
        }
        int last = -1;
        // Rows alternate between columns, so every row is checked, and the highest index whose top
        // is above the bottom edge wins; the result is -1 if no row qualifies.
        for (int i = 0; i < mItemViews.size(); i++) {
            if (mItemViews.get(i).getTop() < bottom) last = i;
        }
        return last;
    }

    private class FooterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MultiColumnListView.this.getCount();
        }

        @Override
        public Object getItem(int position) {
            // These methods assume mAdapter is non-null, which holds while this wrapper is
            // current, because setAdapter creates it only for a non-null adapter.
            return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int count = mAdapter.getCount();
            return position < count ? mAdapter.getView(position, convertView, parent) : mFooterViews.get(position - count);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers registered on the wrapper go straight to the wrapped adapter, so footer
            // changes alone do not notify them.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
