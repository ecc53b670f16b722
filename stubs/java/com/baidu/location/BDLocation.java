/*
 * Stand-in for BDLocation of the Baidu location SDK (com.baidu.location), which the registry does
 * not serve. One position fix, as the stand-in LocationClient makes it.
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final String time;
    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(String time, int locType, double latitude, double longitude, float radius) {
        this.time = time;
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /** Only GPS fixes have a speed; the stand-in's fix is a network one. */
    public float getSpeed() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public float getDirection() {
        return 0f;
    }

    /** The stand-in has no address service (the app asks its geocoding server for that). */
    public String getAddrStr() {
        return null;
    }

    public int getOperators() {
        return 0;
    }
}
