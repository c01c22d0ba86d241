/*
 * Carries the shop that owns a listing, as Gson reads it from the detail reply, exposing its id,
 * name, phone and address read-only.
 */
package com.almetor.platform.entity;

import java.io.Serializable;

/**
 * 商品所属店铺 (Gson: getSupplyDetail.json 的 data.shop)
 */
public class ProvideShopBean implements Serializable {

    /**
     * int, so a missing id in the JSON reads as 0, not null.
     */
    private int id;
    private String title;
    private String itel;
    private String address;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getItel() {
        return itel;
    }

    public String getAddress() {
        return address;
    }
}
