package com.almetor.platform.entity;

import java.io.Serializable;

/**
 * 购物车中的一项 (支付结果页的商品列表)
 */
public class ShopcartEntity implements Serializable {
}
