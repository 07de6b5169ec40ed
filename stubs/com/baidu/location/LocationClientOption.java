// Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had: how a LocationClient
// should locate. Kept, but the stand-in client reads the last known fix whatever they say.
package com.baidu.location;

public class LocationClientOption {
    String coorType;
    String prodName;
    int scanSpan;
    boolean openGps;
    boolean isNeedAddress;
    LocationMode locationMode;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setScanSpan(int scanSpan) {
        // Stored only; the client here never locates periodically, whatever the span.
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public enum LocationMode {
        Battery_Saving
    }
}
