/*
 * Callback taking no arguments, signalling that the offline message list has been saved.
 */
package com.im.onlisten;

/**
 * 离线消息列表已保存
 */
public interface InGetListLinsten {

    void relist();
}
