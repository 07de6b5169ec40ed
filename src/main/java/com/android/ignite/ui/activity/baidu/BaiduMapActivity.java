/*
 * Shows shops on an embedded Baidu map and hands a chosen shop off to an external map app, a web
 * route page or the shop detail screen. Shop entries are JSON strings kept in locations; they come
 * from the launching intent or from downloadMap, and initOverlay draws them as markers when the
 * base handler delivers INIT_OVER_LAY. Tapping a marker opens an info window whose views post
 * messages back to handleMessage, which picks a map app, shows the picker dialog or opens shop
 * details. The location client feeds the user's position to the map and UserSession, and shares
 * isFirstLoc with initOverlay to decide which of them recenters the camera.
 */
package com.android.ignite.ui.activity.baidu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.course.City;
import com.android.ignite.model.entity.course.ShopMapListEntity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.MapAppUtils;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONObject;

public class BaiduMapActivity extends BaseActivity {

    /**
     * Preference key under which the chosen default map app id is stored as a decimal string.
     */
    public static final String DEFAULT_MAP = "DEFAULT_MAP";

    /**
     * The MAP_* values serve three roles at once: Map.id, the message what that launches that app
     * in handleMessage, and the value saved under DEFAULT_MAP. They must stay distinct from the
     * other message codes, including 2000 and 3000.
     */
    public static final int MAP_BAIDU = 251;

    /**
     * Message code that shows the map picker dialog; msg.obj carries the shop JSONObject.
     */
    public static final int SELECT_MAP_DIALOG = 291;

    public static final int MAP_AUTONAVI = 271;

    public static final int MAP_SOGOU = 281;

    public static final int MAP_TENCENT = 261;

    /**
     * Message code that makes handleMessage call initOverlay on the handler's thread.
     */
    public static final int INIT_OVER_LAY = 301;

    private MapView mMapView;

    private BaiduMap mBaiduMap;

    private LocationClient mLocClient;

    /**
     * Marker icon side length in pixels, read from R.dimen.map_icon; also used as the info
     * window's vertical offset.
     */
    private int mapIconDimension;

    /**
     * Map center; 0 in both coordinates means no center was found, and downloadMap then leaves
     * lat/lng out of its query.
     */
    private double centerLat;

    private double centerLng;

    /**
     * Stays registered for the life of mLocClient; it stops handling fixes once onDestroy nulls
     * mMapView.
     */
    private MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Each entry is one shop as JSON text with at least lat and lng; the same string becomes the
     * marker title so a tap can parse it back.
     */
    ArrayList<String> locations = new ArrayList<String>();

    private BitmapDescriptor bitmapDescriptor = null;

    /**
     * Starts true, is reset by the location button, and is cleared by whichever comes first: the
     * first GPS fix or the first marker drawn from a multi-entry list. Only that one moves the
     * camera.
     */
    private boolean isFirstLoc = true;

    /**
     * Guards onResume so markers are loaded or downloaded once, not on every return to the screen.
     */
    private boolean isLoaded = false;

    /**
     * Installed map apps in the order Baidu, AutoNavi, Tencent, Sogou; the picker list shows them
     * by index in this order.
     */
    ArrayList<Map> availableMap = new ArrayList<Map>();

    private InfoWindow infoWindow;

    /**
     * Holds a MAP_* id only when the saved default app is also installed; 0 makes the navigation
     * button show the picker instead.
     */
    private int default_map = 0;

    /**
     * Requests shops for the session city, biased to the map center when one is known; e.g. a
     * center of 31.2, 121.4 gives "...?city_id=N&lat=31.2&lng=121.4".
     */
    private void downloadMap() {
        String url = "trade/shop/map?city_id=" + UserSession.getCityId();
        if (centerLat != 0 && centerLng != 0) {
            url += "&lat=" + centerLat + "&lng=" + centerLng;
        }
        SignedHttpClient.requestGet(url, new JsonResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // Each entity's toString is appended to locations, and initOverlay parses every
                // entry as JSON, so that output must be JSON with lat and lng.
                ShopMapListEntity result = gson.fromJson(content, ShopMapListEntity.class);
                ArrayList<ShopMapListEntity.ShopMapEntity> shopList = result.data;
                if (shopList != null && shopList.size() != 0) {
                    for (ShopMapListEntity.ShopMapEntity shopMapEntity : shopList) {
                        locations.add(shopMapEntity.toString());
                    }
                    // Drawing goes through the handler message rather than a direct initOverlay
                    // call, the same route onResume uses.
                    baseHandler.sendEmptyMessage(INIT_OVER_LAY);
                } else {
                    Toast.makeText(getBaseContext(), R.string.no_data, Toast.LENGTH_SHORT)
                            .show();
                }

            }

            @Override
            public void onFailure(int errorType) {
                Toast.makeText(getBaseContext(), R.string.data_error, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Turns on the map's own location layer and starts a client that reports a fix about once per
     * second (scan span 1000 ms) until onDestroy stops it.
     */
    private void getMyLocation() {
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // The coordinate type comes from Config, the same value that decides elsewhere whether
        // shop coordinates are converted before drawing.
        option.setCoorType(Config.getCoorType());
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Fills availableMap with the installed apps and keeps the saved default only if that app is
     * among them; e.g. a saved 271 with that app absent leaves default_map at 0.
     */
    private void initMapMenu(int defaultMapIndex) {
        if (MapAppUtils.isBaiduMapInstalled(this)) {
            Map baidu = new Map();
            baidu.id = MAP_BAIDU;
            baidu.name = "百度地图";
            availableMap.add(baidu);
            if (MAP_BAIDU == defaultMapIndex) {
                default_map = MAP_BAIDU;
            }
        }

        if (MapAppUtils.isAutoNaviInstalled(this)) {
            Map gaode = new Map();
            gaode.id = MAP_AUTONAVI;
            gaode.name = "高德地图";
            availableMap.add(gaode);
            if (MAP_AUTONAVI == defaultMapIndex) {
                default_map = MAP_AUTONAVI;
            }
        }

        if (MapAppUtils.isTencentMapInstalled(this)) {
            Map tencent = new Map();
            tencent.id = MAP_TENCENT;
            tencent.name = "腾讯地图";
            availableMap.add(tencent);
            if (MAP_TENCENT == defaultMapIndex) {
                default_map = MAP_TENCENT;
            }
        }

        if (MapAppUtils.isSogouMapInstalled(this)) {
            Map sogou = new Map();
            sogou.id = MAP_SOGOU;
            sogou.name = "搜狗地图";
            availableMap.add(sogou);
            if (MAP_SOGOU == defaultMapIndex) {
                default_map = MAP_SOGOU;
            }
        }
    }

    /**
     * 地图选择菜单
     */
    class Map {
        /**
         * Matches one of the MAP_* constants and is posted as the message code when the entry is
         * picked.
         */
        int id;

        /**
         * Label shown in the picker row by MapAdapter.getView.
         */
        private String name;

        private int image;

        private JSONObject data;
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Each fix updates the location marker on the map, writes the coordinates into
            // UserSession's GPS info (creating it if absent) and, on the first fix only, animates
            // the camera to the user.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            GPSInfo gpsInfo = UserSession.getGpsInfo();
            if (gpsInfo == null) {
                gpsInfo = new GPSInfo();
            }
            gpsInfo.setLatitude(location.getLatitude());
            gpsInfo.setLongitude(location.getLongitude());
            // The stored GPS info becomes the route start in the no-map-app branch of
            // handleMessage and the map center in doCreate when the current and located cities
            // match.
            UserSession.setGpsInfo(gpsInfo);
            mBaiduMap.setMyLocationData(locData);
            // Skipped once initOverlay has already centered on a shop, so the shop view is not
            // pulled away by a later fix.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 显示标记的信息窗口
     */
    final void showMarker(final JSONObject object, LatLng ll) {
        String title = object.optString("title");
        String address = object.optString("title_address");
        View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.map_pin_navgation, null, false);
        contentView.findViewById(R.id.navgation).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                baseHandler.obtainMessage(3000, object).sendToTarget();
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                baseHandler.obtainMessage(2000, object).sendToTarget();
            }
        });
        TextView text = (TextView) contentView.findViewById(R.id.name);
        TextView addressView = (TextView) contentView.findViewById(R.id.address);
        text.setText(title);
        if (TextUtils.isEmpty(address)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(address);
        }

        // Offsets the window by one icon height so it is drawn clear of the marker image; e.g. a
        // 48 px icon gives y = -48.
        int y = -mapIconDimension;
        // Kept in infoWindow so the same window instance is the one shown; each call replaces the
        // previous one.
        infoWindow = new InfoWindow(contentView, ll, y);

        mBaiduMap.showInfoWindow(infoWindow);

    }

    /**
     * 清除所有Overlay
     *
     * @param view
     */
    public void clearOverlay(View view) {
        // Removes every overlay; resetOverlay redraws markers from locations right after.
        mBaiduMap.clear();
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        // Startup order matters: the intent list and center are resolved first, the map menu is
        // built, then the icon and map are set up and centered before any marker is drawn in
        // onResume.
        setContentView(R.layout.activity_baidu_geocoder);
        // Duplicate strings are removed while keeping first-seen order, e.g. [A, B, A] becomes [A,
        // B]; the deduped list then replaces locations.
        ArrayList<String> array = getIntent().getStringArrayListExtra("DATA");
        if (array != null) {
            LinkedHashSet<String> tmp = new LinkedHashSet<String>();
            tmp.addAll(array);
            array.clear();
            array.addAll(tmp);
            locations = array;
        }

        int defaultMapIndex = 0;
        try {
            // A missing or non-numeric stored value leaves defaultMapIndex at 0, which matches no
            // MAP_* id.
            defaultMapIndex = Integer.parseInt(PrefUtils.getFromPrefs(this, DEFAULT_MAP, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        centerLat = getIntent().getDoubleExtra("CENTER_LAT", 0);
        centerLng = getIntent().getDoubleExtra("CENTER_LNG", 0);

        // Fallback center when the intent gives none: the lone shop's own coordinates, or the last
        // GPS fix when the user is browsing the city they are in; otherwise both stay 0.
        if (centerLat == 0 && centerLng == 0) {
            if (locations.size() == 1) {
                try {
                    JSONObject jo = new JSONObject(locations.get(0));
                    // optDouble yields NaN when the key is missing, and NaN is not 0, so the
                    // center would still be applied below.
                    centerLat = jo.optDouble("lat");
                    centerLng = jo.optDouble("lng");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                City currentCity = UserSession.getCurrentCity();
                City locatedCity = UserSession.getLocatedCity();
                if (currentCity != null && locatedCity != null && currentCity.equals(locatedCity)) {
                    centerLat = UserSession.getGpsInfo().getLatitude();
                    centerLng = UserSession.getGpsInfo().getLongitude();
                }
            }
        }

        initMapMenu(defaultMapIndex);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.location).setOnClickListener(this);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_location);
        // The decoded drawable is scaled to a square of this size; the original is recycled only
        // when scaling produced a separate bitmap.
        mapIconDimension = (int) getResources().getDimension(R.dimen.map_icon);
        Bitmap newIcon = Bitmap.createScaledBitmap(icon, mapIconDimension, mapIconDimension, false);
        if (icon != newIcon) {
            icon.recycle();
        }

        // One descriptor shared by all markers; onDestroy recycles it.
        bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(newIcon);
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        if (centerLat != 0 || centerLng != 0) { /* 设置中心点位置 */
            LatLng center = new LatLng(centerLat, centerLng);
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newMapStatus(new MapStatus.Builder()
                    .target(center).build());
            mBaiduMap.setMapStatus(u);
        }

        // The zoom is applied after the center, so both take effect and the map opens at level 14.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14);
        mBaiduMap.setMapStatus(u);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                try {
                    // The marker title is the shop's full JSON string, set in initOverlay, so the
                    // tap handler rebuilds the shop from it.
                    JSONObject jo = new JSONObject(marker.getTitle());
                    LatLng ll = marker.getPosition();
                    showMarker(jo, ll);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true marks the tap as handled, so only the custom info window is
                // shown.
                return true;
            }
        });

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Dispatches on message codes: overlay drawing, the picker dialog, one branch per map app,
        // 3000 for navigation and 2000 for shop details.
        if (msg.what == INIT_OVER_LAY) {
            initOverlay();
        } else if (msg.what == SELECT_MAP_DIALOG) {
            final JSONObject obj = (JSONObject) msg.obj;
            final Dialog dialog = new Dialog(this, R.style.Custom_dialog);
            dialog.setContentView(R.layout.dialog_select_map);
            final ListView list = (ListView) dialog.findViewById(android.R.id.list);
            MapAdapter adapter = new MapAdapter();
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list position equals the availableMap index because MapAdapter serves
                    // that list directly.
                    Map map = availableMap.get(position);
                    // Re-posts with the app's id so the matching MAP_* branch below does the
                    // launch.
                    BaiduMapActivity.this.baseHandler.obtainMessage(map.id, obj).sendToTarget();
                    CheckBox select = (CheckBox) dialog.findViewById(R.id.select);
                    // The saved choice is read only in doCreate, so it takes effect the next time
                    // this screen is opened, not in the current one.
                    if (select.isChecked()) {
                        PrefUtils.saveToPrefs(getBaseContext(), DEFAULT_MAP, "" + map.id);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } else if (msg.what == MAP_BAIDU) {
            try {
                JSONObject loc = (JSONObject) msg.obj;
                double latObj = loc.optDouble("lat");
                double lngObj = loc.optDouble("lng");
                String title = loc.optString("title");
                String address = loc.optString("address");
                LatLng ll = new LatLng(latObj, lngObj);
                // Shop coordinates are converted from the COMMON type into the Baidu map's own
                // system only when the configured type is gcj02; otherwise they are used as
                // stored.
                if ("gcj02".equals(Config.getCoorType())) {
                    CoordinateConverter converter = new CoordinateConverter();
                    converter.from(CoordinateConverter.CoordType.COMMON);
                    converter.coord(ll);
                    ll = converter.convert();
                }

                StringBuffer url = new StringBuffer();
                url.append("intent://map/marker?location=" + ll.latitude + "," + ll.longitude);
                url.append("&title=" + title);
                url.append("&content=" + address);
                url.append("&src=" + getString(R.string.app_name));
                url.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                // Intent.getIntent parses the intent: URI form, including the scheme and package
                // given after #Intent.
                Intent intent = Intent.getIntent(url.toString());
                startActivity(intent);
            } catch (Exception e) {

            }
        } else if (msg.what == MAP_SOGOU) {
            try {
                JSONObject loc = (JSONObject) msg.obj;
                double latObj = loc.optDouble("lat");
                double lngObj = loc.optDouble("lng");
                // Passes the shop as a geo query at 0,0 with the coordinates in q, limited by
                // setPackage to that one app.
                Uri uri = Uri.parse("geo:0,0?q=" + latObj + "," + lngObj);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.sogou.map.android.maps");
                startActivity(intent);
            } catch (Exception e) {

            }
        } else if (msg.what == MAP_AUTONAVI) {
            try {
                JSONObject loc = (JSONObject) msg.obj;
                double latObj = loc.optDouble("lat");
                double lngObj = loc.optDouble("lng");
                String title = loc.optString("title");

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setPackage("com.autonavi.minimap");
                intent.setData(Uri
                        .parse("androidamap://viewMap?sourceApplication=ran&poiname=" + title + "&lat=" + latObj + "&lon=" + lngObj + "&dev=0"));
                startActivity(intent);
            } catch (Exception e) {

            }
        } else if (msg.what == MAP_TENCENT) {
            try {
                JSONObject loc = (JSONObject) msg.obj;
                double latObj = loc.optDouble("lat");
                double lngObj = loc.optDouble("lng");
                Uri uri = Uri.parse("geo:0,0?q=" + latObj + "," + lngObj);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.tencent.map");
                startActivity(intent);
            } catch (Exception e) {

            }
        } else if (msg.what == 3000) {
            try {
                JSONObject loc = (JSONObject) msg.obj;
                double latObj = loc.optDouble("lat");
                double lngObj = loc.optDouble("lng");
                String title = loc.optString("title");
                String address = loc.optString("address");

                // With any map app installed, the saved default launches directly, else the picker
                // opens; with none, a Baidu web directions page is opened in the browser.
                if (availableMap.size() > 0) {
                    if (default_map != 0) {
                        baseHandler.obtainMessage(default_map, loc).sendToTarget();
                    } else {
                        baseHandler.obtainMessage(SELECT_MAP_DIALOG, loc).sendToTarget();
                    }

                } else {
                    LatLng ll = new LatLng(latObj, lngObj);
                    GPSInfo gps = UserSession.getGpsInfo();
                    // The route starts at the last GPS fix stored in UserSession.
                    LatLng from = new LatLng(gps.getLatitude(), gps.getLongitude());
                    if ("gcj02".equals(Config.getCoorType())) {
                        CoordinateConverter converter = new CoordinateConverter();
                        converter.from(CoordinateConverter.CoordType.COMMON);
                        converter.coord(ll);
                        ll = converter.convert();
                        // The same converter is reused for the start point, so both ends of the
                        // route are in the same coordinate system.
                        converter.coord(from);
                        from = converter.convert();
                    }
                    StringBuffer url = new StringBuffer();
                    url.append("http://api.map.baidu.com/direction?origin=latlng:" + from.latitude + "," + from.longitude);
                    url.append("|name:" + getString(R.string.current_location));
                    // Each endpoint is given as "latlng:lat,lng|name:label"; the session city name
                    // is added as the region and driving as the mode.
                    url.append("&destination=latlng:" + ll.latitude + "," + ll.longitude + "|name:" + title);
                    url.append("&output=html");
                    String region = UserSession.getCityName();
                    url.append("&region=" + region);
                    url.append("&mode=driving");
                    url.append("&src=" + getString(R.string.app_name));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url.toString()));
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.what == 2000) {
            JSONObject obj = (JSONObject) msg.obj;
            Intent intent = new Intent(getBaseContext(), ShopDetailActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ShopDetailActivity in the task if one is
            // there; optInt gives 0 when the shop JSON has no id.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ID", obj.optInt("id"));
            startActivity(intent);
        }
    }

    /**
     * 遍历所有Overlay
     */
    public void initOverlay() {
        // With several shops, each parsable entry becomes a marker and bad entries are skipped one
        // by one; with exactly one, its info window is also opened; an empty list draws nothing.
        int size = locations.size();
        if (size > 1) {
            for (String location : locations) {
                try {
                    JSONObject object = new JSONObject(location);
                    double latObj = object.optDouble("lat");
                    double lngObj = object.optDouble("lng");
                    LatLng ll = new LatLng(latObj, lngObj);
                    if ("gcj02".equals(Config.getCoorType())) {
                        CoordinateConverter converter = new CoordinateConverter();
                        converter.from(CoordinateConverter.CoordType.COMMON);
                        converter.coord(ll);
                        ll = converter.convert();
                    }
                    MarkerOptions options = new MarkerOptions().position(ll).icon(bitmapDescriptor).zIndex(1)
                            .draggable(true);
                    // Stores the raw string, not the converted position, so the click listener can
                    // rebuild the shop JSON.
                    options.title(location);
                    mBaiduMap.addOverlay(options);
                    if (isFirstLoc) {
                        isFirstLoc = false;
                        // The camera moves to the first parsed shop's stored coordinates, without
                        // the conversion used for the marker.
                        LatLng ll1 = new LatLng(latObj, lngObj);
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll1);
                        mBaiduMap.animateMapStatus(u);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (size == 1) {
            try {
                JSONObject object = new JSONObject(locations.get(0));
                double latObj = object.optDouble("lat");
                double lngObj = object.optDouble("lng");
                LatLng ll = new LatLng(latObj, lngObj);
                if ("gcj02".equals(Config.getCoorType())) {
                    CoordinateConverter converter = new CoordinateConverter();
                    converter.from(CoordinateConverter.CoordType.COMMON);
                    converter.coord(ll);
                    ll = converter.convert();
                }
                MarkerOptions options = new MarkerOptions().position(ll).icon(bitmapDescriptor).zIndex(1)
                        .draggable(true);
                options.title(locations.get(0));
                mBaiduMap.addOverlay(options);
                // Opens the window at the marker's final position, which has been converted when
                // the coordinate type required it.
                showMarker(object, options.getPosition());
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;

            case R.id.location:
                // Re-arming isFirstLoc makes the next fix recenter the camera on the user even
                // after markers have been drawn.
                isFirstLoc = true;
                // The client is created on first press; later presses restart it.
                if (mLocClient == null) {
                    getMyLocation();
                } else {
                    mLocClient.start();
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null)
            mLocClient.stop();
        // 关闭定位图层
        if (mBaiduMap != null)
            mBaiduMap.setMyLocationEnabled(false);
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // Nulling the view makes the location listener ignore any fix that arrives after
        // destruction.
        mMapView = null;
        super.onDestroy();

        // Recycled last, after the map view that used it has been destroyed.
        bitmapDescriptor.recycle();
    }

    @Override
    protected void onPause() {
        // 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
        super.onResume();
        // Deferred to onResume so the map view is resumed before markers are added; the 100 ms
        // delay posts drawing after resume completes. A FROM extra switches to downloading the
        // shop list instead of using the intent data.
        if (!isLoaded) {
            isLoaded = true;
            String from = getIntent().getStringExtra("FROM");
            if (TextUtils.isEmpty(from)) {
                baseHandler.sendEmptyMessageDelayed(INIT_OVER_LAY, 100);
            } else {
                Toast.makeText(getBaseContext(), R.string.loading_data, Toast.LENGTH_SHORT).show();
                downloadMap();
            }
        }
    }

    /**
     * Redraws from the current locations list; the view argument is unused.
     */
    public void resetOverlay(View view) {
        clearOverlay(null);
        initOverlay();
    }

    /**
     * Picker list backed by availableMap; row positions and item ids are its indices.
     */
    class MapAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return availableMap.size();
        }

        @Override
        public Object getItem(int position) {
            return availableMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map item = (Map) getItem(position);
            TextView txtView;
            // Recycled rows are reused, so only the label text is set for each position.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.map_item, parent, false);
                txtView = (TextView) convertView.findViewById(R.id.text);
            } else {
                txtView = (TextView) convertView.findViewById(R.id.text);
            }

            txtView.setText(item.name);
            return convertView;
        }

    }
}
