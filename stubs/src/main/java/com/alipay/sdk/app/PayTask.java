// Stand-in for the Alipay SDK: every payment ends unpaid, as if the user cancelled (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocking like the SDK; never answers paid. */
    public String pay(String orderInfo) {
        Log.i("PayTask", "pay " + orderInfo + " -> cancelled");
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
