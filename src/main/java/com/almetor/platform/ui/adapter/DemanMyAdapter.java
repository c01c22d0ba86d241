/*
 * Backs a ListView with one plain text row per string held in arrList. getCount and getItem read
 * that list directly, and getView reuses a recycled row when the list supplies one. Rows use the
 * platform's simple_list_item_1 layout, so the inflated row is itself a TextView.
 */
package com.almetor.platform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 需求列表: one text row per demand item.
 */
public class DemanMyAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Row source for every adapter method. The adapter holds no other state, so the row count
     * always equals this list's size.
     */
    private final ArrayList<String> arrList = new ArrayList<String>();

    public DemanMyAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is only re-texted. A new one is inflated only when the ListView has none
        // to hand over.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(arrList.get(position));
        return convertView;
    }
}
