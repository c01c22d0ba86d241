/*
 * Single-method callback that tells a caller whether an operation succeeded.
 */
package com.almetor.platform.ui.order.delegate;

/**
 * 操作完成回调(支付结果页返回时通知调用方)
 */
public interface OperationCompleteDelegate {
    void onOperationComplete(boolean success);
}
