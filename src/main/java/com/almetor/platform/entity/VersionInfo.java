/*
 * Holds the latest-version reply as Gson reads it: the update flag and level, the download
 * address, the update text and the version number.
 */
package com.almetor.platform.entity;

import java.io.Serializable;

/**
 * 最新版本 (Gson: version/getLatestVersion.json 的 data); is_latest 0 表示有新版本
 */
public class VersionInfo implements Serializable {

    /**
     * int fields read 0 when their key is absent, and 0 is also the value that means a newer
     * version exists.
     */
    private int is_latest;
    private int upd_lev;
    private String down_add;
    private String upd_desc;
    private String ver_num;

    public int getIs_latest() {
        return is_latest;
    }

    public int getUpd_lev() {
        return upd_lev;
    }

    public String getDown_add() {
        return down_add;
    }

    public String getUpd_desc() {
        return upd_desc;
    }

    public String getVer_num() {
        return ver_num;
    }
}
