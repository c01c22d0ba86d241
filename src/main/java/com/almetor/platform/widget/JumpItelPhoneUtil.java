/*
 * Opens the external phone app on a call screen for a target number, after getting a fresh session
 * token from the server. jump rejects an empty target or the user's own number, then checks that
 * the app is installed. If it is installed, it sends the logged-in session token to one of two
 * app-switch endpoints; if not, a dialog offers to fetch the latest download address. Both
 * requests report to onComplete, and loadtype tells it which one replied: 0 launches the app's
 * welcome screen with the returned token, and 1 starts an APKDownloadUtil download.
 */
package com.almetor.platform.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.almetor.platform.R;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.protocol.Protocol;
import com.almetor.platform.ui.login.util.BaseDao;
import com.almetor.platform.ui.login.util.BaseEntity;
import com.almetor.platform.ui.login.util.MyAsyncTask;
import com.almetor.platform.ui.login.util.RequestListener;
import com.almetor.platform.util.StringFormatUtil;
import com.almetor.platform.util.StringUtil;
import com.almetor.platform.util.T;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpItelPhoneUtil implements RequestListener<BaseEntity> {
    /**
     * The package both checked for installation and targeted by the launch intent.
     */
    private static String packageName = "com.almetor.androidclient";
    private static final String itelcameradownloadUrl = "https://files.example/download/itelcamera/itelcamera.apk";
    private static final String iteldownloadUrl = "https://files.example/download/itel/itelPhone2.apk";
    private static final String saveFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/itel.apk";

    private static String downloadurl = "https://files.example/download/itelcamera/itelcamera.apk";
    private Context context;
    /**
     * Holds the most recently started request.
     */
    private BaseDao dao;
    private DialogLoadingUtil dialogLoadingUtil;
    /**
     * Stored by jump and read in onComplete as the number the launched app should call.
     */
    private String targetItel;

    /**
     * 0 marks the app-switch request and 1 marks the download-address request; jump resets it to 0
     * and the install dialog sets it to 1 before sending.
     */
    private int loadtype = 0;

    public JumpItelPhoneUtil(Context context) {
        this.context = context;
        loadtype = 0;
    }

    /**
     * Linear, case-insensitive scan of installed packages; it stops at the first match and returns
     * false for an empty list.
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

    public boolean isjumpXiancy(final Context context) {
        boolean installed = false;
        if (isMobile_jiankongcameraExist(context)) {
            installed = true;
        } else {
            DialogUtil dialog = new DialogUtil.Builder(context)
                    .setMessage("你还没有安装云电话，点击确定下载安装！！")
                    .setTitle("下载云电话客户端")
                    .setNegativeButton("取消",
                            null)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                    // The loading dialog is created before the request is sent, so
                                    // onComplete and onNetworkNotConnection always have one to
                                    // dismiss.
                                    dialogLoadingUtil = new DialogLoadingUtil(context, R.style.MDialog_load, "正在跳转");
                                    dialogLoadingUtil.show();
                                    loadtype = 1;

                                    JSONObject json = new JSONObject();
                                    try {
                                        // The request body asks for app type "02" on Android.
                                        json.put("app_type", "02");
                                        json.put("oper_sys", "android");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dao = new BaseDao(JumpItelPhoneUtil.this, null, context, json);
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

    /**
     * An empty target or the device's own number ends with a toast before any install check or
     * request.
     */
    public void jump(String targetItel) {
        loadtype = 0;

        if (TextUtils.isEmpty(targetItel)) {
            T.s(context, "对方未开通云电话");
            return;
        } else {
            this.targetItel = targetItel;
            if (StringUtil.isNativeItel(context, targetItel)) {
                T.s(context, "不能拨打本机号码");
                return;
            }
        }

        if (isjumpXiancy(context)) {
            // The current session token is sent both in the JSON body and as a query parameter.
            String token = LoginModel.getLoginUserInfo(context).getSessiontoken();
            JSONObject json2 = new JSONObject();
            try {
                json2.put("type", "phone-android");
                json2.put("sessiontoken", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dialogLoadingUtil = new DialogLoadingUtil(context, R.style.MDialog_load, "正在跳转");
            dialogLoadingUtil.show();

            // APP 切换
            dao = new BaseDao(this, null, context, json2);
            // StringFormatUtil.isnewdata chooses which of the two Protocol switch endpoints
            // receives the request.
            if (StringFormatUtil.isnewdata(context)) {
                dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{Protocol.swtchingapptoanother + "?sessiontoken=" + token,
                                "post", "true"});
            } else {
                dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{Protocol.APPSWTCHING + "?sessiontoken=" + token, "post",
                                "true"});
            }
        }
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onComplete(BaseEntity result) {
        // Dismissed without a null check; both request paths create the loading dialog before
        // sending.
        dialogLoadingUtil.dismiss();
        if (result != null) {
            if (result.getRet() != 0) {
                T.s(context, result.getMsg());
            } else {
                try {
                    String message = result.getMessage();
                    JSONObject joo = new JSONObject(message).getJSONObject("data");
                    // Set to 1 only by the install dialog's request, so a reply to that request is
                    // read as download info.
                    if (loadtype == 1) {
                        String down_add = joo.getString("down_add");
                        if (!TextUtils.isEmpty(down_add)) {
                            SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
                            String uristr = s.format(new Date());
                            // The timestamp prefix keeps downloads from overwriting each other
                            // unless two start in the same second.
                            String saveFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + uristr + "itelphone.apk";

                            APKDownloadUtil.getInstance().loadFile(context, "iTel云电话", down_add, R.drawable.itel_icon, saveFile);
                        }
                    } else {
                        Intent intent = new Intent();
                        // An explicit component opens the target app's welcome activity directly.
                        ComponentName componetName = new ComponentName(
                                packageName,
                                "com.almetor.androidclient.ui.welcome.WelcomeActivity");

                        intent.putExtra("targetItel", targetItel);
                        intent.putExtra("itel", LoginModel.getLoginUserInfo(context).getItel());
                        // Passes the token returned by the switch request, not the one that was
                        // sent.
                        intent.putExtra("sessiontoken", joo.getString("sessiontoken"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                        if (componetName != null)
                            context.startActivity(intent.setComponent(componetName));
                    }
                } catch (Exception e) {
                    // Also catches a failed startActivity or a missing JSON key, so both end in
                    // this toast.
                    T.s(context, "跳转失败，请确定是否安装相应的客户端");
                }
            }
        } else {
            T.s(context, "网络连接失败，请检查网络后重试");
        }
    }

    @Override
    public void onNetworkNotConnection() {
        // The network toast is shown for both request types.
        dialogLoadingUtil.dismiss();
        T.s(context, "网络连接失败，请检查网络后重试");
    }
}
