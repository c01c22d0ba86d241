/*
 * Abstract FrameLayout base that stores one item click listener and leaves adapter access and
 * visible positions to subclasses; performItemClick is how a subclass delivers a row tap to that
 * listener.
 */
package com.almetor.platform.widget.listview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Base of the waterfall list: holds the adapter and the item click listener.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract int getFirstVisiblePosition();

    public abstract int getLastVisiblePosition();

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Returns false and does nothing when no listener is set, and true after calling the listener.
     */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) return false;
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    /** Rows of the adapter, footers included. */
    public int getCount() {
        // Gives 0 when getAdapter returns null; subclasses may override this, as
        // MultiColumnListView does.
        T adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }
}
