/*
 * A gift product inside an activity: an id and a title, read-only after Gson fills them.
 */
package com.almetor.platform.entity;

import java.io.Serializable;

/**
 * 赠品商品 (Gson)
 */
public class GiftSupplyTitles implements Serializable {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
