/*
 * Holds an address list response: the parsed addresses and a status string. data is null until set
 * or parsed, so callers must check it before iterating.
 */
package com.almetor.platform.entity;

import java.util.ArrayList;

/**
 * 地址列表结果: data 与状态 conn
 */
public class AddressList {

    private ArrayList<AddressBean> data;
    private String conn;

    public ArrayList<AddressBean> getData() {
        return data;
    }

    public void setData(ArrayList<AddressBean> data) {
        this.data = data;
    }

    public String getConn() {
        return conn;
    }

    public void setConn(String conn) {
        this.conn = conn;
    }
}
