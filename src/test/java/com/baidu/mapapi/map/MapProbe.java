/*
 * Collects the Marker entries from the overlays list of the map behind a MapView, in their order.
 * tap calls the map's stored marker click listener directly, so a listener must have been set, or
 * it throws NullPointerException.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** For tests: the markers the app put on a map stand-in, and a tap on one, as a user taps it. */
public final class MapProbe {

    private MapProbe() {
    }

    public static List<Marker> markers(MapView view) {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay o : view.getMap().overlays) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    public static void tap(MapView view, Marker marker) {
        view.getMap().markerClickListener.onMarkerClick(marker);
    }
}
