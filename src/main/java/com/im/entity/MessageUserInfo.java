/*
 * Plain mutable bean with a getter and setter per field and no checks or logic, so every value,
 * including the codes listed in the class comment, is stored as given.
 */
package com.im.entity;

/**
 * 一条聊天记录 (表 messageuserinfo 的一行)
 * type 1 收到 2 发出; readeType 0 未读 1 已读; msgid 0 表示本地未确认
 */
public class MessageUserInfo {
    private int id;
    private int msgid;
    private int type;
    /**
     * mesType is kept apart from type; the codes in the class comment cover type and readeType
     * only.
     */
    private int mesType;
    private int readeType;
    /**
     * The time is kept as a string, so ordering or parsing it is left to the caller.
     */
    private String time;
    private String myItel;
    private String deItel;
    private String content;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getMsgid() { return msgid; }
    public void setMsgid(int msgid) { this.msgid = msgid; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getMesType() { return mesType; }
    public void setMesType(int mesType) { this.mesType = mesType; }
    public int getReadeType() { return readeType; }
    public void setReadeType(int readeType) { this.readeType = readeType; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getMyItel() { return myItel; }
    public void setMyItel(String myItel) { this.myItel = myItel; }
    public String getDeItel() { return deItel; }
    public void setDeItel(String deItel) { this.deItel = deItel; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
