/*
 * Opens an installed external camera app on a given camera, passing that camera's account and a
 * set of feature permissions. jump stores the context, camera and flag, then checks that the app
 * is installed. If it is missing, a dialog offers to fetch the latest download address; that reply
 * reaches onComplete, which starts an APKDownloadUtil download. If it is installed, its version
 * name goes to the server through CameraModel; success either opens the app through Goto or shows
 * an update dialog that downloads the new APK. Goto, checkupVersionName and the callbacks read the
 * fields that jump sets, so jump has to run before any of them.
 */
package com.almetor.platform.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.almetor.platform.R;
import com.almetor.platform.entity.CameraBean;
import com.almetor.platform.model.CameraModel;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.ui.login.util.BaseDao;
import com.almetor.platform.ui.login.util.BaseEntity;
import com.almetor.platform.ui.login.util.MyAsyncTask;
import com.almetor.platform.ui.login.util.RequestListener;
import com.almetor.platform.util.T;
import com.mining.app.mipca.MipcCtrl;
import com.mining.app.mipca.MipcCtrlCtx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpCameraUtil implements IRequestBasetListener, RequestListener<BaseEntity> {
    /**
     * The package name used both by the install check and by checkupVersionName.
     */
    private static String packageName = "com.itelland.itelcameraa";
    private static String downloadurl = "https://files.example/download/itelcamera/itelcamera.apk";
    /**
     * The camera, context and flag are set by jump and read later by Goto and by the callbacks.
     */
    private CameraBean ca;
    private Context context;
    /**
     * Created only in chackoutVersion, so every callback checks it for null before dismissing it.
     */
    private DialogLoadingUtil dialogLoadingUtil;
    private int loadtype = 0;
    private boolean isMycamera;


    /**
     * Scans the installed packages one by one with a case-insensitive name compare and stops at
     * the first match; an empty list gives false.
     */
    private static boolean isMobile_jiankongcameraExist(Context context) {
        boolean exist = false;
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if (packageName.equalsIgnoreCase(pI.packageName)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Returns true at once when the app is installed; otherwise it shows a dialog that cannot be
     * dismissed by tapping outside and returns false, and any download then happens later from the
     * dialog's confirm button.
     */
    public boolean isjumpXiancy(final Context context) {
        boolean installed = false;
        if (isMobile_jiankongcameraExist(context)) {
            installed = true;
        } else {
            DialogUtil dialog = new DialogUtil.Builder(context)
                    .setMessage("你还没有安装现场眼，点击确定下载安装！！")
                    .setTitle("下载现场眼客户端")
                    .setNegativeButton("取消",
                            null)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                    // The request body asks for app type "03" on Android; with
                                    // this object as listener, the reply arrives in onComplete.
                                    loadtype = 1;
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("app_type", "03");
                                        json.put("oper_sys", "android");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The three arguments give the URL, the HTTP method and a
                                    // flag, and the request runs on the shared thread pool.
                                    BaseDao dao = new BaseDao(JumpCameraUtil.this, null, context, json);
                                    dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
                                            new String[]{"https://api.example/Platform-ecommerce/version/queryLatestVersion.json", "post",
                                                    "true"});
                                }
                            }).create();
            dialog.setCancelable(false);
            dialog.show();
        }
        return installed;
    }

    public void jump(Context context, CameraBean ca, boolean isMycamera) {
        loadtype = 0;
        this.context = context;
        this.ca = ca;
        this.isMycamera = isMycamera;

        // On a false return nothing else happens here; the dialog drives what follows.
        if (isjumpXiancy(context)) {
            String versionName = checkupVersionName();
            // A null name means the package lookup failed, so the version check is skipped and the
            // app is opened directly.
            if (versionName == null) {
                Log.e("text", "获取摄像头 版本 失败！");
                Goto();
            } else {
                chackoutVersion(versionName);
            }
        }
    }

    private void chackoutVersion(String vername) {
        dialogLoadingUtil = new DialogLoadingUtil(context, R.style.MDialog_load, "正在加载");
        dialogLoadingUtil.show();
        loadtype = 0;
        // CameraModel reports back through the IRequestBasetListener methods, so the reply lands
        // in success or errorMsg.
        CameraModel cameraModel = new CameraModel(context, this);
        cameraModel.getLatestVersion(vername);
    }

    /**
     * isMycamera is inverted first, so a true from jump reaches the branch with fixed permissions,
     * and a false reaches the branch that reads permissions from the camera; the other-settings,
     * history and settings switches follow the inverted value.
     */
    private final void Goto() {
        if (isMycamera) {
            isMycamera = false;
        } else {
            isMycamera = true;
        }
        MipcCtrlCtx mcc = new MipcCtrlCtx();
        mcc.context = context;
        mcc.user = "";
        String account = ca.getAccount();
        // Credentials are copied only when the account is non-empty; otherwise sn, pass and
        // shopitel are not set here.
        if (!TextUtils.isEmpty(account)) {
            mcc.sn = ca.getAccount();
            mcc.pass = ca.getPassword();
            mcc.shopitel = ca.getShopitel();
        }
        mcc.shopDownloadAddress =
                "https://files.example/download/iTelWord/zhuanqianbao.apk";
        mcc.shopPackageName = "com.almetor.platform";
        mcc.shopStartActivity = "com.almetor.platform.ui.StartActivity";
        mcc.target = "itellanditelcamera";

        mcc.keepLogin = true;
        mcc.disableAll = false;
        mcc.disableVoice = false;
        mcc.disableSettingsNick = false;

        if (isMycamera) {
            // Each permission follows the same rule: "1" enables the feature, any other non-empty
            // value disables it, and an empty value leaves the field unset; e.g. an istalk of "0"
            // gives disableMicrophone = true.
            if (!TextUtils.isEmpty(ca.getIstalk())) {
                if (ca.getIstalk().equals("1")) {
                    mcc.disableMicrophone = false;
                } else {
                    mcc.disableMicrophone = true;
                }
            }
            if (!TextUtils.isEmpty(ca.getIstakepic())) {
                if (ca.getIstakepic().equals("1")) {
                    mcc.disableSnapshot = false;
                } else {
                    mcc.disableSnapshot = true;
                }
            }
            if (!TextUtils.isEmpty(ca.getIsreplay())) {
                if (ca.getIsreplay().equals("1")) {
                    mcc.disableVideoRecord = false;
                } else {
                    mcc.disableVideoRecord = true;
                }
            }
        } else {
            mcc.disableMicrophone = false;
            mcc.disableSnapshot = false;
            mcc.disableSnapshot = false;
            mcc.disableVideoRecord = false;
        }

        mcc.disableOtherSetting = isMycamera;
        mcc.disableOtherSettingCam = false;
        mcc.disableVideo = false;
        mcc.disableHistory = isMycamera;

        mcc.disableSettings = isMycamera;
        mcc.disableSettingsPassword = true;
        mcc.disableSettingsNetwork = false;
        mcc.disableSettingsUpgrate = false;
        mcc.disableSettingsReboot = true;
        mcc.disableSettingsReset = true;

        // Building the controller with the filled-in context is the whole launch step; the object
        // is not kept.
        new MipcCtrl(mcc);
    }

    /**
     * Uses the context stored by jump; a missing package is caught and gives null.
     */
    private String checkupVersionName() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pakinfo;
        String versionName = null;
        try {
            pakinfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pakinfo != null) {
                versionName = pakinfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onBegin() {

    }

    /**
     * Reads the "data" object: is_latest 1 opens the app; any other value reads the download
     * address and description and offers an update. A missing key throws JSONException and ends in
     * the toast.
     */
    @Override
    public void success(String jsonRsp) {
        if (dialogLoadingUtil != null) dialogLoadingUtil.dismiss();

        try {
            JSONObject joo = new JSONObject(jsonRsp).getJSONObject("data");
            if (joo.getInt("is_latest") == 1) {
                //已经是最新版本直接跳转
                Goto();
            } else {
                // The value is discarded, but a missing or non-integer upd_lev still throws and
                // skips the update dialog.
                joo.getInt("upd_lev");
                String down_add = joo.getString("down_add");
                String upd_desc = joo.getString("upd_desc");
                if (TextUtils.isEmpty(upd_desc)) {
                    upd_desc = "";
                }
                forceCameraUpdateDailog(down_add, upd_desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            T.s(context, "跳转失败，请确定是否安装相应的客户端");
        }
    }

    /**
     * 强制更新
     */
    private void forceCameraUpdateDailog(final String updateUrl, String update_description) {
        DialogUtil dialog = new DialogUtil.Builder(context).setMessage(
                update_description)
                .setTitle("发现新版本")
                .setPositiveButton(
                        "立即更新",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();

                                // A 14-digit timestamp prefix gives each download a fresh file
                                // name unless two downloads start in the same second.
                                SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
                                String uristr = s.format(new Date());
                                String saveFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + uristr + "itelcamera.apk";

                                // loadFile refuses with a toast if another APK download is still
                                // running.
                                APKDownloadUtil.getInstance().loadFile(context, "实体店", updateUrl, R.drawable.camer_icon, saveFile);

                            }
                        })
                .create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Failure path of the CameraModel request: it closes the loading dialog and shows the message
     * only when one is given.
     */
    @Override
    public void errorMsg(String msg, int code) {
        if (dialogLoadingUtil != null) dialogLoadingUtil.dismiss();
        if (!TextUtils.isEmpty(msg)) {
            T.s(context, msg);
        }
    }

    @Override
    public void onNetworkNotConnection() {
        if (dialogLoadingUtil != null) dialogLoadingUtil.dismiss();
    }

    /**
     * Reply to the install dialog's request: a non-zero ret shows the server message; otherwise
     * data.down_add, if non-empty, starts the download. Any parse or download error shows the
     * download-failed toast, and a null result shows the network toast.
     */
    @Override
    public void onComplete(BaseEntity result) {

        if (dialogLoadingUtil != null) dialogLoadingUtil.dismiss();
        if (result != null) {
            if (result.getRet() != 0) {
                T.s(context, result.getMsg());
            } else {
                try {
                    String message = result.getMessage();
                    JSONObject joo = new JSONObject(message).getJSONObject("data");
                    String down_add = joo.getString("down_add");
                    if (!TextUtils.isEmpty(down_add)) {

                        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
                        String uristr = s.format(new Date());
                        String saveFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + uristr + "itelcamera.apk";

                        APKDownloadUtil.getInstance().loadFile(context, "iTel现场眼", down_add, R.drawable.icon_notification, saveFile);
                    }
                } catch (Exception e) {
                    T.s(context, "下载失败，请检查网络或重新下载");
                }
            }
        } else {
            T.s(context, "网络连接失败，请检查网络后重试");
        }
    }
}
