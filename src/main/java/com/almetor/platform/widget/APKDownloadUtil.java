/*
 * Downloads an APK to a given path while a status-bar notification shows its progress. When the
 * download succeeds, it opens the system installer on the file. When it fails, it posts a failure
 * notice instead. An application-wide flag, PlatformApplication.isDownloadingAPK, lets only one
 * download run at a time across every caller. All callers share one instance through getInstance,
 * so each loadFile call replaces the notification manager, the progress builder and the download
 * handler that the callbacks and pause later use.
 */
package com.almetor.platform.widget;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.almetor.platform.PlatformApplication;
import com.almetor.platform.util.T;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.HttpHandler;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;

import java.io.File;

public class APKDownloadUtil {
    /**
     * Set to false when loadFile starts a download and to true once it ends, on success or
     * failure; loadFile itself checks only the application-wide flag, not this one.
     */
    private boolean isdownload;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static APKDownloadUtil instance;
    private NotificationManager notificationManager;
    private Notification.Builder loadBuilder;
    private Notification notification = null;
    private static String broadaction = "com.almetor.androidclient.logic.util.download.DownloadUtil.action";
    /**
     * Notification ids: the start ticker, failure and pause notices, and the progress bar each use
     * their own id, so each kind replaces its own earlier notice, and a pause notice replaces a
     * failure notice.
     */
    private int startNotifyId = 255;
    private int onFailureId = 0xFFE;
    private int ondownload = 0xFFEA;
    /**
     * Assigned by loadFile, so pause needs a loadFile call first.
     */
    private HttpHandler handler;

    public static APKDownloadUtil getInstance() {
        if (instance == null) {
            instance = new APKDownloadUtil();
        }

        return instance;
    }

    public boolean isIsdownload() {
        return isdownload;
    }

    public void setIsdownload(boolean isdownload) {
        this.isdownload = isdownload;
    }

    /**
     * Refuses with a toast if any download is already marked as running, and then touches no
     * notifications; otherwise it marks the download busy, posts the start and progress
     * notifications, and begins downloading fileUrl into saveFile.
     */
    public void loadFile(Context context, String filename, String fileUrl, int iconid, String saveFile) {
        if (PlatformApplication.isDownloadingAPK) {
            T.s(context, "对不起，当前有下载任务，请稍后再试");
            return;
        } else {
            setIsdownload(false);
            PlatformApplication.isDownloadingAPK = true;
        }

        // Must be assigned before init and start, because both call cancelAll on it.
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // start calls cancelAll, which removes the start notice that init just posted, so init's
        // ticker shows only briefly and the progress notification remains.
        init(context, filename, iconid);
        start(context, filename, iconid, 0, "0%");
        HttpUtils_2 http = new HttpUtils_2();
        // The returned handler is kept so pause can stop this transfer.
        handler = http.download(fileUrl, saveFile, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                float fcur = (float) current;
                float fcount = (float) total;
                PlatformApplication.isDownloadingAPK = true;

                // The value is truncated toward zero, e.g. current 512 of total 2048 gives 0.25 ×
                // 100 = 25, shown as "25%".
                int percent = (int) ((fcur / fcount) * 100);
                loadBuilder.setContentText(percent + "%");
                loadBuilder.setProgress(100, percent, false);
                loadBuilder.setAutoCancel(true);
                // Reusing the progress id makes each update replace the previous bar instead of
                // stacking new notifications.
                notificationManager.notify(ondownload, loadBuilder.getNotification());
            }

            @Override
            public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                // Clearing the shared flag is what lets the next loadFile call start a download.
                PlatformApplication.isDownloadingAPK = false;
                setIsdownload(true);
                success(context, fileUrl, iconid, saveFile);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The flag is cleared on failure too, so a retry is possible at once.
                PlatformApplication.isDownloadingAPK = false;
                Log.i("test", "下载失败");
                setIsdownload(true);
                failure(context, filename, iconid);
            }
        });
    }

    /**
     * 下载错误提示
     */
    @SuppressLint("NewApi")
    private void failure(Context context, String fileName, int iconId) {
        // Removes the progress notification before posting the failure notice.
        notificationManager.cancelAll();
        Notification noti = new Notification.Builder(context)
                .setContentTitle(fileName)
                .setSmallIcon(iconId)
                .setAutoCancel(true)
                .setContentText("下载失败，请检查网络或重新下载")
                .build();
        notificationManager.notify(onFailureId, noti);
    }


    @SuppressLint("NewApi")
    private void success(Context context, String fileUrl, int iconId, String savePath) {
        notificationManager.cancelAll();
        // Builds a file URI from the saved path and pairs it with the APK MIME type, so the system
        // package installer handles the intent; it uses the context that was given to loadFile.
        Uri uri = Uri.fromFile(new File(savePath));
        Intent installIntent = new Intent(Intent.ACTION_VIEW);

        // 设置安装包的URI和类型
        installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
        // 开始执行这个Intent
        context.startActivity(installIntent);
    }

    @SuppressLint("NewApi")
    public void pause(Context context, String fileName, int iconId) {
        // The notice uses the failure id and says that tapping resumes the download.
        handler.stop();
        notificationManager.cancelAll();
        Notification noti = new Notification.Builder(context)
                .setContentTitle(fileName)
                .setSmallIcon(iconId)
                .setAutoCancel(true)
                .setContentText("已暂停，点击继续")
                .build();
        notificationManager.notify(onFailureId, noti);
    }

    @SuppressLint("NewApi")
    private void init(Context context, String filename, int iconid) {
        // Any exception while building or posting is swallowed, so loadFile still goes on to show
        // progress and start the download.
        try {
            if (context != null) {
                notificationManager.cancelAll();
                Notification noti = new Notification.Builder(context)
                        .setContentTitle("下载" + filename)
                        .setTicker("开始下载" + filename)
                        .setAutoCancel(true)
                        .setSmallIcon(iconid)
                        .build();
                notificationManager.notify(startNotifyId, noti);
            }
        } catch (Exception e) {

        }
    }

    @SuppressLint("NewApi")
    private void start(Context context, String filename, int iconid, int progress, String contentText) {
        notificationManager.cancelAll();
        // A new builder on each call; it is kept in a field so onLoading can update the same
        // notification.
        loadBuilder = new Notification.Builder(context);
        loadBuilder.setContentTitle("下载" + filename);
        loadBuilder.setContentText(contentText);
        loadBuilder.setTicker("开始下载" + filename);
        loadBuilder.setSmallIcon(iconid);
        // Ongoing, so the user cannot swipe it away while the download runs.
        loadBuilder.setOngoing(true);
        loadBuilder.setAutoCancel(true);
        // Starts with the bar in indeterminate mode; the first onLoading call switches it to a
        // determinate percentage.
        loadBuilder.setProgress(100, progress, true);
        loadBuilder.setDefaults(32);
        loadBuilder.build();
        notificationManager.notify(ondownload, loadBuilder.getNotification());
    }

}
