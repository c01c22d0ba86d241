/*
 * Holds a review's image URL string exactly as parsed; splitting it on commas is left to callers.
 */
package com.almetor.platform.entity;

/**
 * 商品评价 (Gson); imageurl 解析后为逗号分隔的缩略图
 */
public class AppraiseListEntity {

    private String imageurl;

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
