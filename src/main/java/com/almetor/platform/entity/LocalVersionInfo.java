/*
 * Version data of an APK file or an installed app: a name, a numeric code and a package name,
 * filled by the three-argument constructor or by setters.
 */
package com.almetor.platform.entity;

/**
 * 本地 APK / 已安装应用的版本
 */
public class LocalVersionInfo {

    private String versionName;
    private int versionCode;
    private String packageName;

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Leaves versionCode at 0 and both strings null until the setters run.
     */
    public LocalVersionInfo() {
    }

    public LocalVersionInfo(String versionName, int versionCode, String packageName) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.packageName = packageName;
    }
}
