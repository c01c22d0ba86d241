/*
 * Demo screen whose layout is named in the ActivityFeature annotation; initialize fills listView
 * with twenty plain text rows, 列表项 1 to 列表项 20, and the back key ends the screen through
 * animFinish.
 */
package com.almetor.platform.widget.component;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.almetor.platform.R;
import com.almetor.platform.ui.MBaseActivity;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;

/**
 * 列表控件演示
 */
@ActivityFeature(layout = R.layout.activity_widget_listview_demo)
public class WidgetListviewDemoActivity extends MBaseActivity {

    @ViewInject(R.id.widget_demo_list)
    private ListView listView;

    @Override
    public void initialize() {
        String[] rows = new String[20];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "列表项 " + (i + 1);
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onKeydown() {
        animFinish();
    }

    /**
     * Nothing to free, because the adapter holds only the local string array.
     */
    @Override
    public void release() {
    }
}
