/*
 * Holds the current connection type. The no-argument constructor starts at NONE, and setType can
 * change it later.
 */
package com.almetor.platform.entity;

/**
 * 当前网络: 类型 (无网络, WIFI, 移动网络)
 */
public class NetworkInfo {

    public enum NetType {
        NONE, WIFI, MOBILE
    }

    private NetType type = NetType.NONE;

    public NetworkInfo() {
    }

    public NetworkInfo(NetType type) {
        this.type = type;
    }

    public NetType getType() {
        return type;
    }

    public void setType(NetType type) {
        this.type = type;
    }
}
