/*
 * Delivery address filled by Gson from the address list response and read-only afterwards. Gson
 * maps JSON keys by field name, except is_default, so renaming a field changes which key it reads.
 */
package com.almetor.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 收货地址 (Gson: shop/addressList.json 的 data[])
 */
public class AddressBean implements Serializable {

    private int id;
    private String name;
    private String phone;
    private String code;
    private int area_id;
    private String area_name;
    private String address;
    private int user_id;
    private String itel;
    private String longitude;
    private String latitude;
    /** 默认地址为 1 */
    @SerializedName("isdefault")
    private int is_default;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }

    public int getArea_id() {
        return area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public String getAddress() {
        return address;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getItel() {
        return itel;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getIs_default() {
        return is_default;
    }
}
