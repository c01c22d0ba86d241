// Stand-in for the Tencent MTA statistics SDK: logs page resume/pause, reports nothing.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {

    public static void onResume(Context context) {
        Log.d("StatService", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("StatService", "onPause " + context.getClass().getSimpleName());
    }
}
