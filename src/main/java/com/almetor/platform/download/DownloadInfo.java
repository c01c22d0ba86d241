/*
 * One download's record: URL, file name and save path are fixed at creation, while state, progress
 * and length are updated by DownloadManager's callbacks. The mutable fields are volatile, so
 * readers on other threads see the latest value.
 */
package com.almetor.platform.download;

/** 一条下载记录 */
public class DownloadInfo {

    public enum State { WAITING, LOADING, SUCCESS, FAILURE }

    private final String downloadUrl;
    private final String fileName;
    private final String fileSavePath;
    volatile State state = State.WAITING;
    /**
     * Bytes received and total bytes as reported by onLoading; both stay 0 until the first report.
     */
    volatile long progress;
    volatile long fileLength;

    DownloadInfo(String downloadUrl, String fileName, String fileSavePath) {
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.fileSavePath = fileSavePath;
    }

    public String getDownloadUrl() { return downloadUrl; }
    public String getFileName() { return fileName; }
    public String getFileSavePath() { return fileSavePath; }
    public State getState() { return state; }
    public long getProgress() { return progress; }
    public long getFileLength() { return fileLength; }
}
