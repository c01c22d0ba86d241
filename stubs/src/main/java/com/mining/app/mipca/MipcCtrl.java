// Stand-in for the camera viewer SDK (a device we don't rebuild): opening the viewer only logs the request.
package com.mining.app.mipca;

import android.util.Log;

public class MipcCtrl {

    public MipcCtrl(MipcCtrlCtx ctx) {
        Log.i("MipcCtrl", "open camera sn=" + ctx.sn + " shopitel=" + ctx.shopitel + " target=" + ctx.target
                + " microphone=" + !ctx.disableMicrophone + " snapshot=" + !ctx.disableSnapshot
                + " record=" + !ctx.disableVideoRecord + " (no camera viewer in this build)");
    }
}
