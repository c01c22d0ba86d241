/*
 * Single-method callback with no arguments, signalling a newly arrived message.
 */
package com.im.onlisten;

/**
 * 新消息到来监听 (主线程)
 */
public interface IncomingLinsten {

    void outMessage();
}
