/*
 * Holds the two paths an upload reply returns, the full file and its thumbnail, read-only once
 * Gson fills them.
 */
package com.almetor.platform.entity;

/**
 * 上传文件结果 (Gson)
 */
public class PublishFileUtilBean {

    private String origin;
    private String thumb;

    public String getOrigin() {
        return origin;
    }

    public String getThumb() {
        return thumb;
    }
}
