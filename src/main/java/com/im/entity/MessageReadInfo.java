/*
 * Gson target for an incoming message frame; the field names must match the JSON keys.
 */
package com.im.entity;

/**
 * 收到的消息帧 (4100): {head, body:{srcaccount, destaccount, content, msgid}}
 */
public class MessageReadInfo {
    private HeaderEntity head;
    /**
     * Starts as an empty body so that a frame without a body key still gives a non-null getBody.
     */
    private MessageReadBody body = new MessageReadBody();

    public HeaderEntity getHead() { return head; }
    public MessageReadBody getBody() { return body; }

    public static class MessageReadBody {
        private String srcaccount;
        private String destaccount;
        private String content;
        private int msgid;

        public String getSrcaccount() { return srcaccount; }
        public String getDestaccount() { return destaccount; }
        public String getContent() { return content; }
        public int getMsgid() { return msgid; }
    }
}
