/*
 * Wraps one selectable iTel number string, which is null until set.
 */
package com.almetor.platform.entity;

/**
 * 可选 iTel 号
 */
public class NumEntity {

    private String strone;

    public String getStrone() {
        return strone;
    }

    public void setStrone(String strone) {
        this.strone = strone;
    }
}
