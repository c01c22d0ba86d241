// Stand-in for the UnionPay plugin SDK: the plugin is never installed, so no payment is ever made.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {
    /** The SDK's answer when its payment plugin is missing. */
    public static final int PLUGIN_NOT_FOUND = -1;

    public static void installUPPayPlugin(Context context) {
        Log.i("UPPayAssistEx", "installUPPayPlugin: no UnionPay plugin in this build");
    }

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Log.i("UPPayAssistEx", "startPay tn=" + tn + " mode=" + mode + " -> plugin not found");
        return PLUGIN_NOT_FOUND;
    }
}
