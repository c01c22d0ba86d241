/*
 * Builder stores a title, a message and two optional buttons, and create() copies only the ones
 * that were set into a new DialogUtil; create() does not show the dialog, so the caller must call
 * show().
 */
package com.almetor.platform.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialog with a title and up to two buttons; a button without listener just closes it.
 */
public class DialogUtil extends AlertDialog {

    public DialogUtil(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the current fields, so one Builder can create several
         * dialogs.
         */
        public DialogUtil create() {
            DialogUtil dialog = new DialogUtil(context);
            if (title != null) dialog.setTitle(title);
            if (message != null) dialog.setMessage(message);
            // A button is added only when its text is non-null; a null listener is passed through,
            // and AlertDialog then just dismisses the dialog when that button is pressed.
            if (positiveText != null) dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            if (negativeText != null) dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            return dialog;
        }
    }
}
