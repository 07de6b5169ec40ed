// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: the map's gesture settings.
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
