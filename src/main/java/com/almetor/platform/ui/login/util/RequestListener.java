/*
 * Callbacks for a request: start, result, and a missing network connection.
 */
package com.almetor.platform.ui.login.util;

/**
 * 接口请求回调
 * 
 * @param <T>
 */
public interface RequestListener<T> {

	public void onBegin();

	public void onComplete(T obj);

	public void onNetworkNotConnection();

}
