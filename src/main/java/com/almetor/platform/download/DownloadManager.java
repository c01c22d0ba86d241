/*
 * Starts each download through HttpUtils_2 and keeps a DownloadInfo for it in an in-memory list.
 * It wraps the caller's callback so that each event first updates that record and is then
 * forwarded. Entries are only ever added, and the list itself is handed out to callers. The single
 * instance is obtained through DownloadService.
 */
package com.almetor.platform.download;

import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 下载管理: 记录每个下载的名称、地址、保存路径、进度和状态 */
public class DownloadManager {

    private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    public void addNewDownload(String url, String fileName, String target, boolean autoResume,
                               boolean autoRename, final RequestCallBack<File> callback) {
        final DownloadInfo info = new DownloadInfo(url, fileName, target);
        // Added before the request starts, so the record appears in the list as WAITING even if
        // the download fails at once.
        downloadInfoList.add(info);
        // Creates the save directory first. A bare file name has no parent, so this step is
        // skipped for it.
        File parent = new File(target).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        new HttpUtils_2().download(url, target, autoResume, autoRename, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                info.state = DownloadInfo.State.WAITING;
                // The caller's callback may be null. Each event updates the record before it is
                // forwarded, so a listener reading the record already sees the new state.
                if (callback != null) callback.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                info.state = DownloadInfo.State.LOADING;
                info.fileLength = total;
                info.progress = current;
                if (callback != null) callback.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                info.state = DownloadInfo.State.SUCCESS;
                if (callback != null) callback.onSuccess(responseInfo);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                info.state = DownloadInfo.State.FAILURE;
                if (callback != null) callback.onFailure(e, msg);
            }
        });
    }
}
