// Stand-in for the Baidu location SDK (a device we don't rebuild): one position fix.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String time;
    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(int locType, String time, double latitude, double longitude, String city) {
        this.locType = locType;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Fixed at 50 in this stub, unlike the Baidu SDK, where the radius is the measured accuracy of
     * the fix.
     */
    public float getRadius() {
        return 50f;
    }

    public float getSpeed() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    /** The stand-in knows the city only: province, district and street are null. */
    public String getProvince() {
        return null;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getAddrStr() {
        return city;
    }
}
