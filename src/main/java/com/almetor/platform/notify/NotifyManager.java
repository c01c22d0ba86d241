/*
 * Process-wide singleton holding one application Context for notification code.
 */
package com.almetor.platform.notify;

import android.content.Context;

/** 保存发通知所用的 Context(应用级) */
public class NotifyManager {

    private static final NotifyManager instance = new NotifyManager();
    private Context context;

    private NotifyManager() {
    }

    public static NotifyManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        // Stores the application context so a passed Activity is not held; a null argument throws
        // NullPointerException.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        // Null until setContext has been called.
        return context;
    }
}
