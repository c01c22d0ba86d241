/*
 * Activity list entry parsed by Gson, whose equality and hash code use only id. Two entries with
 * the same id therefore count as one in a set, and list contains or remove matches on id.
 */
package com.almetor.platform.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 优惠活动 (Gson: shop/favorableList.json 的 data[]); 以 id 判断相等
 */
public class FavorableListInfo implements Serializable {

    private int id;
    private String title;
    /** yyyy-MM-dd HH:mm:ss */
    private String start_time;
    private String end_time;
    private int is_free_ship;
    private int only_mermber;
    private ArrayList<GiftSupplyTitles> gift_supplys;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getIs_free_ship() {
        return is_free_ship;
    }

    public int getOnly_mermber() {
        return only_mermber;
    }

    public ArrayList<GiftSupplyTitles> getGift_supplys() {
        return gift_supplys;
    }

    @Override
    public boolean equals(Object o) {
        // Entries with different titles or times but the same id are equal. hashCode returns id,
        // which keeps it consistent with this check.
        return o instanceof FavorableListInfo && ((FavorableListInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
