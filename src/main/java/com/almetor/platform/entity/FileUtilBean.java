/*
 * Result of one uploaded file: the original and thumbnail URLs, the raw response JSON and an
 * index, all set through setters.
 */
package com.almetor.platform.entity;

/**
 * 上传文件结果: origin, thumb, 原始 JSON 与序号
 */
public class FileUtilBean {

    private String origin;
    private String thumb;
    private String dataStr;
    /**
     * Defaults to 0, so a result whose index was never set looks like the first file.
     */
    private int index;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDataStr() {
        return dataStr;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
