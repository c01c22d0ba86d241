/*
 * Mutable set of list filter criteria: trade and area tree codes, certification, price and deposit
 * ranges, a search key and a sort, plus distance and discount values. Ranges are kept as strings,
 * so empty or non-numeric bounds pass through untouched. Nothing here checks that a start value is
 * below its end.
 */
package com.almetor.platform.entity;

/**
 * 列表筛选条件
 */
public class LoadDataBen {

    private String trade_treecode;
    private String area_treecode;
    private String authenticate;
    /**
     * Each range is a start and end pair of strings, and a bound that was never set stays null.
     */
    private String start_price;
    private String end_price;
    private String start_cautionmoney;
    private String end_cautionmoney;
    private String key;
    private String sort;
    /**
     * distance and favourable are ints, so an unset value reads 0 and can't be told apart from an
     * explicit 0.
     */
    private int distance;
    private int favourable;

    public String getTrade_treecode() {
        return trade_treecode;
    }

    public void setTrade_treecode(String trade_treecode) {
        this.trade_treecode = trade_treecode;
    }

    public String getArea_treecode() {
        return area_treecode;
    }

    public void setArea_treecode(String area_treecode) {
        this.area_treecode = area_treecode;
    }

    public String getAuthenticate() {
        return authenticate;
    }

    public void setAuthenticate(String authenticate) {
        this.authenticate = authenticate;
    }

    public String getStart_price() {
        return start_price;
    }

    public void setStart_price(String start_price) {
        this.start_price = start_price;
    }

    public String getEnd_price() {
        return end_price;
    }

    public void setEnd_price(String end_price) {
        this.end_price = end_price;
    }

    public String getStart_cautionmoney() {
        return start_cautionmoney;
    }

    public void setStart_cautionmoney(String start_cautionmoney) {
        this.start_cautionmoney = start_cautionmoney;
    }

    public String getEnd_cautionmoney() {
        return end_cautionmoney;
    }

    public void setEnd_cautionmoney(String end_cautionmoney) {
        this.end_cautionmoney = end_cautionmoney;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getFavourable() {
        return favourable;
    }

    public void setFavourable(int favourable) {
        this.favourable = favourable;
    }
}
