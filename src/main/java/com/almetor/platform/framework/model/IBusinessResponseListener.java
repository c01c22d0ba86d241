/*
 * Callback that a model calls with a finished result of type T; the models here pass null to
 * signal failure.
 */
package com.almetor.platform.framework.model;

/**
 * 业务层结果回调
 */
public interface IBusinessResponseListener<T> {

    void onBusinessResponse(T result);
}
