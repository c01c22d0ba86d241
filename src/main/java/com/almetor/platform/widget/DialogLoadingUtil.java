/*
 * Dialog in the given theme that shows dialog_loading with msg in its text view; a touch outside
 * does not close it, but the dialog stays cancelable otherwise.
 */
package com.almetor.platform.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.almetor.platform.R;

/**
 * Loading dialog: a spinner with a message.
 */
public class DialogLoadingUtil extends Dialog {

    public DialogLoadingUtil(Context context, int theme, String msg) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.dialog_loading_msg)).setText(msg);
        setCanceledOnTouchOutside(false);
    }
}
