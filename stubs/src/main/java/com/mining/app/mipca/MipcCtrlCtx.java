// Stand-in for the camera viewer SDK (a device we don't rebuild): what MipcCtrl is to open.
package com.mining.app.mipca;

import android.content.Context;

public class MipcCtrlCtx {
    public Context context;
    public String user, sn, pass, shopitel, shopDownloadAddress, shopPackageName, shopStartActivity, target;
    public boolean keepLogin, disableAll, disableVoice, disableSettingsNick, disableMicrophone, disableSnapshot,
            disableVideoRecord, disableOtherSetting, disableOtherSettingCam, disableVideo, disableHistory,
            disableSettings, disableSettingsPassword, disableSettingsNetwork, disableSettingsUpgrate,
            disableSettingsReboot, disableSettingsReset;
}
