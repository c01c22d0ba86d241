/*
 * A city or district entry produced by CityDbMgr, identified by treecode, with its name and
 * coordinates held as strings.
 */
package com.almetor.platform.entity;

import java.io.Serializable;

/**
 * 城市 (城市库); 经纬度由定位写入
 */
public class CityBean implements Serializable {

    private String name;
    private String treecode;
    /**
     * Spelled lontitude to match the key CityDbMgr reads from city.json, because Gson maps the
     * field by that name.
     */
    private String lontitude;
    private String latitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTreecode() {
        return treecode;
    }

    public void setTreecode(String treecode) {
        this.treecode = treecode;
    }

    public String getLontitude() {
        return lontitude;
    }

    public void setLontitude(String lontitude) {
        this.lontitude = lontitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
