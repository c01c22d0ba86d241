/*
 * Certification record for a user and a shop. State and type are plain ints and the shop id is a
 * string, all held through getters and setters with no validation.
 */
package com.almetor.platform.entity;

/**
 * 认证信息
 */
public class AuthInfBean {

    /**
     * auth_state and auth_type read 0 until they are set.
     */
    private int auth_state;
    private int user_id;
    private String auth_name;
    private String shop_id;
    private int auth_type;

    public int getAuth_state() {
        return auth_state;
    }

    public void setAuth_state(int auth_state) {
        this.auth_state = auth_state;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getAuth_name() {
        return auth_name;
    }

    public void setAuth_name(String auth_name) {
        this.auth_name = auth_name;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public int getAuth_type() {
        return auth_type;
    }

    public void setAuth_type(int auth_type) {
        this.auth_type = auth_type;
    }
}
