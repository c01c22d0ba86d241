/*
 * Holds one supply listing as Gson reads it from the server, with counts, prices and times kept as
 * the raw strings sent. The four photo path fields and width and height have setters, so they can
 * be filled after parsing rather than from the JSON. The getters hand the values to whatever shows
 * the listing.
 */
package com.almetor.platform.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 供应商品 (Gson). photo_path 不映射: 由 ProvideModel 拆成各尺寸的逗号分隔路径
 */
public class ProvideBean implements Serializable {

    private String id;
    private String title;
    private String area_name;
    /**
     * Kept as text exactly as sent; nothing here parses it, so callers needing a number must
     * convert it and handle bad text.
     */
    private String discountsrange;
    private String soldcount;
    private String updatetime;
    /**
     * Each size field holds comma-separated paths for that size; only the small size has a getter
     * here.
     */
    private String small_photo_path;
    private String original_path;
    private String large_photo_path;
    private String middle_photo_path;
    /**
     * Primitive int, so it reads 0 until set or when absent from the JSON.
     */
    private int width;
    private int height;
    /**
     * Stays null until setDataList is called, unless the JSON carries a matching dataList key.
     */
    private ArrayList<FavorableListInfo> dataList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArea_name() {
        return area_name;
    }

    public String getDiscountsrange() {
        return discountsrange;
    }

    public String getSoldcount() {
        return soldcount;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getSmall_photo_path() {
        return small_photo_path;
    }

    public void setSmall_photo_path(String small_photo_path) {
        this.small_photo_path = small_photo_path;
    }

    public void setOriginal_path(String original_path) {
        this.original_path = original_path;
    }

    public void setLarge_photo_path(String large_photo_path) {
        this.large_photo_path = large_photo_path;
    }

    public void setMiddle_photo_path(String middle_photo_path) {
        this.middle_photo_path = middle_photo_path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDataList(ArrayList<FavorableListInfo> dataList) {
        this.dataList = dataList;
    }
}
