/*
 * Read-only header filled by Gson from the fields whose names match the JSON keys; toString lists
 * all five fields.
 */
package com.im.entity;

/**
 * IM 帧头 {"type","seq","status","account","version"}
 */
public class HeaderEntity {
    private int type;
    /**
     * Kept as a long to match the sequence numbers the builders write.
     */
    private long seq;
    private int status;
    private String account;
    private String version;

    public int getType() { return type; }
    public long getSeq() { return seq; }
    public int getStatus() { return status; }
    public String getAccount() { return account; }
    public String getVersion() { return version; }

    @Override
    public String toString() {
        return "HeaderEntity[type=" + type + ", seq=" + seq + ", status=" + status + ", account=" + account + ", version=" + version + "]";
    }
}
