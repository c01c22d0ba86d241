/*
 * Downloads and installs a new app version passed as the versionInfo extra. Two flags drive one
 * button: finished means the apk at apkPath is ready and a tap installs it, downloading means a
 * transfer is running and a tap stops it; with neither set a tap starts the download through
 * VersionModel. The download callbacks update the button's progress and text, and close and
 * release stop a running transfer before the screen goes.
 */
package com.almetor.platform.ui.version;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.VersionInfo;
import com.almetor.platform.framework.model.VersionModel;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.util.S;
import com.almetor.platform.util.T;
import com.almetor.platform.widget.probutton.SubmitProcessButton;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import java.io.File;

/**
 * 新版本下载界面: 显示更新说明, 下载安装包(按钮显示进度), 下载完成后安装
 */
@ActivityFeature(layout = R.layout.activity_download_new_version)
public class DownloadNewVersionActivity extends MBaseActivity {

    @ViewInject(R.id.download_version_desc)
    private TextView descTxt;
    @ViewInject(R.id.download_version_btn)
    private SubmitProcessButton downloadBtn;
    @ViewInject(R.id.download_version_cancel)
    private Button cancelBtn;

    private VersionInfo versionInfo;
    private VersionModel versionModel;
    /** 安装包保存路径 */
    private String apkPath;
    private boolean downloading;
    private boolean finished;

    @Override
    public void initialize() {
        versionInfo = (VersionInfo) getIntent().getSerializableExtra("versionInfo");
        versionModel = new VersionModel(context, downloadBtn);
        if (versionInfo == null) {
            T.s(context, "版本信息错误");
            close();
            return;
        }
        descTxt.setText(versionInfo.getUpd_desc() == null ? "" : versionInfo.getUpd_desc());
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is the fallback.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        // The file name carries the version number, e.g. ver_num 12 gives platform_12.apk, so a
        // file left by another version has a different path.
        apkPath = new File(dir, "platform_" + versionInfo.getVer_num() + ".apk").getAbsolutePath();
        // 本地已有合法的新版本安装包时直接安装
        if (versionModel.canInstallLocalApk(apkPath)) {
            // With the apk already present the download is skipped and the first tap installs.
            finished = true;
            downloadBtn.setProgress(100);
            downloadBtn.setText("立即安装");
        }
    }

    @OnClick(R.id.download_version_btn)
    public void onDownload(View view) {
        if (finished) {
            install();
        } else if (downloading) {
            // 下载中再次点击暂停, 再点击时断点续传
            versionModel.stopDownload();
            downloading = false;
            downloadBtn.setText("继续下载");
        } else if (versionInfo.getDown_add() == null || versionInfo.getDown_add().length() == 0) {
            T.s(context, "下载地址错误");
        } else {
            downloading = true;
            downloadBtn.setText("正在下载...");
            versionModel.download(new RequestCallBack<File>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // The flag check drops progress that arrives after a stop, and total 0 is
                    // skipped to avoid dividing by zero; long math gives 3,000,000 of 12,000,000
                    // as 25 without overflow.
                    if (downloading && total > 0) {
                        int progress = (int) (current * 100 / total);
                        downloadBtn.setProgress(progress);
                        downloadBtn.setText("正在下载 " + progress + "%");
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // Clearing downloading and setting finished makes any later tap go straight to
                    // install.
                    downloading = false;
                    finished = true;
                    downloadBtn.setProgress(100);
                    downloadBtn.setText("立即安装");
                    install();
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    S.o("下载失败:" + msg);
                    // A failure that arrives after the user stopped the transfer leaves the
                    // button's continue text as it is.
                    if (downloading) {
                        downloading = false;
                        downloadBtn.setProgress(0);
                        downloadBtn.setText("重新下载");
                        T.s(context, "下载失败，请检查网络后重试");
                    }
                }
            }, versionInfo.getDown_add(), apkPath);
        }
    }

    /** 打开系统安装界面 */
    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            T.s(context, "无法打开安装程序，安装包位于" + apkPath);
        }
    }

    @OnClick(R.id.download_version_cancel)
    public void onCancel(View view) {
        close();
    }

    private void close() {
        // onLoading and onFailure check this flag, so clearing it before finishing keeps them from
        // touching the button afterwards.
        if (downloading) {
            downloading = false;
            versionModel.stopDownload();
        }
        finish();
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    @Override
    public void onKeydown() {
        close();
    }

    @Override
    public void release() {
        // Same stop as close, for when the screen is released without going through close.
        if (downloading) {
            downloading = false;
            versionModel.stopDownload();
        }
    }
}
