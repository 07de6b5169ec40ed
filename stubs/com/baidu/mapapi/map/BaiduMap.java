// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: the map of a MapView. It keeps
// what the app puts on it (overlays, status, my-location data); an info window's view is shown in
// the MapView; a snapshot is a picture of the (empty) MapView.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    final List<Overlay> overlays = new ArrayList<Overlay>();
    private InfoWindow infoWindow;
    LatLng target;
    float zoom;
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public final void clear() {
        overlays.clear();
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        update.applyTo(this);
    }

    public final void animateMapStatus(MapStatusUpdate update) {
        // No animation: the status changes at once, just as in setMapStatus.
        update.applyTo(this);
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Stored only; nothing here ever calls it, so marker taps never reach the app, unlike the
        // SDK.
        markerClickListener = listener;
    }

    /** Shows the window's view in the MapView, in place of the one shown before. */
    public final void showInfoWindow(InfoWindow window) {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
        }
        infoWindow = window;
        // The view is centred in the MapView, and the window's position and yOffset are ignored;
        // the SDK places it above that map point.
        mapView.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Hands a picture of the MapView to the callback on the main thread. */
    public final void snapshot(final SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The picture holds only the MapView's own drawing, with no map tiles. The 1-pixel
                // floor is there because createBitmap throws on a zero width or height before
                // layout.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()),
                        Math.max(1, mapView.getHeight()), Bitmap.Config.ARGB_8888);
                mapView.draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
