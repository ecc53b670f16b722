/*
 * Stand-in for LocationClientOption of the Baidu location SDK (com.baidu.location), which the
 * registry does not serve. Holds the settings the app makes; the stand-in LocationClient keeps
 * them but its fix does not depend on them.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    String addrType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
