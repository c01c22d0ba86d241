/*
 * Details of one discount activity parsed by Gson. Only range has a setter, so code can overwrite
 * it after parsing while every other field keeps its parsed value.
 */
package com.almetor.platform.entity;

import java.io.Serializable;

/**
 * 优惠活动详情 (Gson: shop/getFavorableById.json 的 data); 出错时 range 为错误标记
 */
public class FavorableInfo implements Serializable {

    private int id;
    private int shop_id;
    private String range;
    private String way;
    private String filled;
    private String gift_supply_id;
    private String gift_money;
    /**
     * is_free_ship and only_mermber are ints, so they read 0 when absent from the JSON.
     */
    private int is_free_ship;
    private int only_mermber;
    private String start_time;
    private String end_time;

    public int getId() {
        return id;
    }

    public int getShop_id() {
        return shop_id;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getWay() {
        return way;
    }

    public String getFilled() {
        return filled;
    }

    public String getGift_supply_id() {
        return gift_supply_id;
    }

    public String getGift_money() {
        return gift_money;
    }

    public int getIs_free_ship() {
        return is_free_ship;
    }

    public int getOnly_mermber() {
        return only_mermber;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
