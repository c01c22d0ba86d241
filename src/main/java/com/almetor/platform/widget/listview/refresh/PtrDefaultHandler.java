package com.almetor.platform.widget.listview.refresh;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when the content can not scroll further up, i.e. it shows its top. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
