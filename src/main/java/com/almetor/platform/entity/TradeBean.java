/*
 * Holds one trade category from the trade list as Gson reads it: its display name and its
 * treecode, both read-only.
 */
package com.almetor.platform.entity;

import java.io.Serializable;

/**
 * 行业 (Gson: 行业库)
 */
public class TradeBean implements Serializable {

    private String name;
    private String treecode;

    public String getName() {
        return name;
    }

    public String getTreecode() {
        return treecode;
    }
}
