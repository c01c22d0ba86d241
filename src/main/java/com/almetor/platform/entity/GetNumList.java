/*
 * Holds the iTel number list response: the numbers and a status string. data is null until it is
 * set, so callers must check it before iterating.
 */
package com.almetor.platform.entity;

import java.util.ArrayList;

/**
 * iTel 号列表结果: data 与状态 conn
 */
public class GetNumList {

    private ArrayList<NumEntity> data;
    private String conn;

    public ArrayList<NumEntity> getData() {
        return data;
    }

    public void setData(ArrayList<NumEntity> data) {
        this.data = data;
    }

    public String getConn() {
        return conn;
    }

    public void setConn(String conn) {
        this.conn = conn;
    }
}
