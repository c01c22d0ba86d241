/*
 * Holds the logged-in user's shop as Gson reads it; shopId is the only writable field, so the
 * login parse can copy id into it.
 */
package com.almetor.platform.entity;

import java.io.Serializable;

/**
 * 登录用户的店铺 (Gson: shopInfo); 服务器给 id, 登录后复制到 shopId
 */
public class ShopInfo implements Serializable {

    private Integer id;
    /**
     * Integer, not int, so null means no shopId came in the JSON; ParseLogin relies on that null
     * to fill it from id.
     */
    private Integer shopId;
    private String title;

    public Integer getId() {
        return id;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public String getTitle() {
        return title;
    }
}
