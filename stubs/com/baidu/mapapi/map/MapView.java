// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: the map widget, here an
// empty FrameLayout (no tiles are drawn). Info windows shown on its BaiduMap are added as children.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final BaiduMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here; the SDK's MapView pauses, resumes and frees its map
     * rendering in them.
     */
    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
    }
}
