package com.almetor.platform.entity;

/**
 * 支付结果: body 为 "pay_success" (钱包已付清) 或第三方支付的订单信息
 */
public class PayEntity {

    private String body;

    public PayEntity(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
