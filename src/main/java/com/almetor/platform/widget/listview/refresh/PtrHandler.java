package com.almetor.platform.widget.listview.refresh;

import android.view.View;

public interface PtrHandler {

    /** Whether a pull-down may start now, e.g. only when the content is scrolled to its top. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
