/*
 * Shows a list of places, each a JSON string, as markers on a Baidu map and lets the user act on a
 * chosen place: open it in an installed map app, open a driving route page in the browser, or open
 * the shop detail screen. doCreate reads the places and an optional center from the intent, works
 * out the first map center and collects the installed map apps. The first onResume then either
 * schedules INIT_OVER_LAY or downloads shop places before drawing, and initOverlay turns the
 * places into markers. Marker and popup taps post messages to baseHandler, and handleMessage turns
 * each message code into a dialog or an intent. The locations list, isFirstLoc and default_map are
 * shared by these paths.
 */
package com.android.ignite.baidu.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.activity.ShopDetailActivity;
import com.android.ignite.baidu.bo.GPSInfo;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.course.bo.City;
import com.android.ignite.course.entity.ShopMapListEntity;
import com.android.ignite.course.entity.ShopMapListEntity.ShopMapEntity;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.PlatformAppHelper;
import com.android.ignite.framework.util.PrefUtils;
import com.android.ignite.util.Config;
import com.android.ignite.util.Session;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONObject;

/**
 * Relies on BaseActivity for baseHandler, gson and click dispatch. All message codes below share
 * the one handleMessage chain, so a new code must not match 2000, 3000 or any MAP_* value.
 */
public class BaiduMapActivity extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Each entry is a JSON object string holding at least lat and lng; showMarker and
	 * handleMessage also read title, title_address, address and id. The whole string is stored as
	 * the marker title, so a tap can parse it back.
	 */
	private ArrayList<String> locations = new ArrayList<String>();
	private BitmapDescriptor bitmapDescriptor = null;
	/**
	 * Stays true until the map has panned to a first point, either the first marker drawn or the
	 * first location fix. The location button sets it back to true, so the next fix recenters the
	 * map.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Makes onResume load or download the places only once per activity instance, not again each
	 * time the activity returns from the background.
	 */
	private boolean isLoaded = false;
	/**
	 * Filled by initMapMenu in a fixed order; positions in the chooser dialog index straight into
	 * this list.
	 */
	private ArrayList<Map> availableMap = new ArrayList<Map>();
	/**
	 * Stays 0 when no preference is saved or the saved app is not installed; the navigate action
	 * then shows the chooser instead of launching an app.
	 */
	private int default_map = 0;
	/**
	 * Marker icon size in pixels. It is also used as the negative y offset, so the info window
	 * sits above the icon.
	 */
	private int mapIconDimension;
	/**
	 * A center of 0,0 for both fields means no center is known.
	 */
	private double centerLat;
	private double centerLng;
	
	/**
	 * These values serve both as handler message codes and as the ids saved under DEFAULT_MAP, so
	 * a saved preference can be posted as a message directly.
	 */
	public static final int MAP_BAIDU = 251;
	public static final int MAP_TENCENT = 261;
	public static final int MAP_AUTONAVI = 271;
	public static final int MAP_SOGOU = 281;
	public static final int SELECT_MAP_DIALOG = 291;
	public static final String DEFAULT_MAP = "DEFAULT_MAP";
	public static final int INIT_OVER_LAY = 301;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_baidu_geocoder);
		
		ArrayList<String> _locations = (ArrayList<String>) getIntent().getStringArrayListExtra("DATA");
		
		if(null != _locations) {
			// The LinkedHashSet drops duplicate strings and keeps first-seen order, so [A, B, A]
			// becomes [A, B]. The cleaned list then replaces the empty default list.
			LinkedHashSet<String> lhs = new LinkedHashSet<String>();
			lhs.addAll(_locations);
			_locations.clear();
			_locations.addAll(lhs);
			
			locations = _locations;	
		}
		
		int _default_map = 0;
       
        try {
        	// If the stored value cannot be parsed, _default_map stays 0 and no app is
        	// preselected.
        	_default_map=Integer.parseInt(PrefUtils.getFromPrefs(this, DEFAULT_MAP, "0"));
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
        
        this.centerLat = getIntent().getDoubleExtra("CENTER_LAT", Double.valueOf(0));
        this.centerLng = getIntent().getDoubleExtra("CENTER_LNG", Double.valueOf(0));
        
        // With no center in the intent, a single place is centered on itself. For zero or several
        // places, the last GPS fix is used only when the selected city equals the city the user is
        // in; otherwise the center stays 0,0.
        if(this.centerLat==Double.valueOf(0) && this.centerLng==Double.valueOf(0)) {
        	if(locations.size()==1) {
        		JSONObject obj;
				try {
					obj = new JSONObject(locations.get(0));
					this.centerLat = obj.optDouble("lat");
    				this.centerLng = obj.optDouble("lng");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
        	} else {
        		City currentSelectCity = Session.getCurrentSelectCity();
        		City currentLocationCity = Session.getCurrentLocationCity();
        		if(currentSelectCity!=null && currentLocationCity!=null && currentSelectCity.equals(currentLocationCity)) {
        			this.centerLat = Session.getGpsInfo().getLatitude();
        			this.centerLng = Session.getGpsInfo().getLongitude();
        		}
        	}
        }
	           
        initMapMenu(_default_map);
        
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.location).setOnClickListener(this);
        
        // The icon is decoded once and scaled to the map_icon dimension. The source bitmap is
        // recycled only when createScaledBitmap returned a new object, because that method can
        // return its source when the size already matches.
        Bitmap bm = BitmapFactory
        		.decodeResource(getResources(), R.drawable.ic_map_location);
        mapIconDimension = (int) getResources().getDimension(R.dimen.map_icon);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, mapIconDimension, mapIconDimension, false);
        if (bm != resizedBitmap) {
        	bm.recycle();
        }
        bitmapDescriptor = BitmapDescriptorFactory
				.fromBitmap(resizedBitmap);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		
		// With a 0,0 center the map target is left as it is; the zoom of 14 below is applied in
		// both cases.
		if(this.centerLat!=Double.valueOf(0) || this.centerLng!=Double.valueOf(0)) {
			LatLng cenpt = new LatLng(this.centerLat, this.centerLng);    
	    	MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(cenpt).build());
	    	
	    	mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
		
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);

		// Each marker's title holds its full JSON string, so a tap parses it back and opens the
		// popup at the marker's own position. Returning true marks the tap as handled. A title
		// that is not valid JSON is logged and the tap does nothing.
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener(){      
			@Override
			public boolean onMarkerClick(Marker marker) {
				JSONObject obj;
				try {
					obj = new JSONObject(marker.getTitle());
					final LatLng latLng = marker.getPosition();
					
					showMarker(obj, latLng);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}  		
        });
	}
	
	/**
	 * Adds one entry for each supported app that PlatformAppHelper reports as installed, in the
	 * order of the checks below. The saved preference is kept only if that app is among them; for
	 * example, a saved MAP_AUTONAVI with that app absent leaves default_map at 0.
	 */
	private void initMapMenu(int _default_map) {
		if(PlatformAppHelper.isBaiduMapExisted(this)) {
        	Map map = new Map();
        	map.id = MAP_BAIDU;
        	map.name = "百度地图";
        	availableMap.add(map);
        	
        	if(MAP_BAIDU==_default_map) {
        		default_map = MAP_BAIDU;
        	}
        }
        
        if(PlatformAppHelper.isAutonaviExisted(this)) {
        	Map map = new Map();
        	map.id = MAP_AUTONAVI;
        	map.name = "高德地图";
        	availableMap.add(map);
        	if(MAP_AUTONAVI==_default_map) {
        		default_map = MAP_AUTONAVI;
        	}
        }
        
        if(PlatformAppHelper.isTencentExisted(this)) {
        	Map map = new Map();
        	map.id = MAP_TENCENT;
        	map.name = "腾讯地图";
        	availableMap.add(map);
        	if(MAP_TENCENT==_default_map) {
        		default_map = MAP_TENCENT;
        	}
        }
        
        if(PlatformAppHelper.isSogouExisted(this)) {
        	Map map = new Map();
        	map.id = MAP_SOGOU;
        	map.name = "搜狗地图";
        	availableMap.add(map);
        	if(MAP_SOGOU==_default_map) {
        		default_map = MAP_SOGOU;
        	}
        }
	}

	/**
	 * Turns on the my-location layer and starts a LocationClient with GPS on, the coordinate type
	 * from Config and a 1000 ms scan span; fixes arrive at myListener. onClick calls this only
	 * while mLocClient is null and restarts the same client after that.
	 */
	private void getMyLocation() {
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType(Config.getCoorType());
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
    
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that arrive after onDestroy has set mMapView to null are dropped here.
            if (location == null || mMapView == null){
                return;
            }
            
            MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(100)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
            
            // 保存当前位置
            GPSInfo gpsInfo = Session.getGpsInfo();
            // Each fix also updates the shared Session GPS info, which the navigate path later
            // uses as the route origin.
            if(gpsInfo==null) {
            	gpsInfo = new GPSInfo();
            }
            
            gpsInfo.setLatitude(location.getLatitude());
            gpsInfo.setLongitude(location.getLongitude());
            Session.setGpsInfo(gpsInfo);
            
            mBaiduMap.setMyLocationData(locData);
            
            // Only the first fix after creation, or after a location button press, recenters the
            // map; later fixes just move the location dot.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }
        
        public void onReceivePoi(BDLocation poiLocation) {}
    }
	
	/**
	 * Two or more places each become a marker, and the map pans to the first one that parses. A
	 * single place becomes one marker whose popup opens at once, and an empty list draws nothing.
	 * When Config's type is gcj02, positions go through CoordinateConverter from CoordType.COMMON
	 * before being placed.
	 */
	public void initOverlay() {
		int size = locations.size();
		if (size > 1) {
			for(String item : locations) {
				try {
					JSONObject obj = new JSONObject(item);
					double lat = obj.optDouble("lat");
					double lng = obj.optDouble("lng");
					
					LatLng latLng = new LatLng(lat, lng);
					if("gcj02".equals(Config.getCoorType())) {
						CoordinateConverter converter  = new CoordinateConverter();
						converter.from(CoordType.COMMON);
						converter.coord(latLng);
						latLng = converter.convert();
					}
					OverlayOptions option = new MarkerOptions().position(latLng)
							.icon(bitmapDescriptor).zIndex(1).draggable(true);
					
					((MarkerOptions)option).title(item);
					
					mBaiduMap.addOverlay(option);
					// isFirstLoc is shared with the location listener, so if a fix has already
					// arrived, no pan to a marker happens.
					if (isFirstLoc) {
		                isFirstLoc = false;
		                LatLng ll = new LatLng(lat, lng);
		                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		                mBaiduMap.animateMapStatus(u);
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		} else if(size == 1) {
			try {
				JSONObject obj = new JSONObject(locations.get(0));
				double lat = obj.optDouble("lat");
				double lng = obj.optDouble("lng");
				
				LatLng latLng = new LatLng(lat, lng);
				if("gcj02".equals(Config.getCoorType())) {
					CoordinateConverter converter  = new CoordinateConverter();
					converter.from(CoordType.COMMON);
					converter.coord(latLng);
					latLng = converter.convert();
				}
				OverlayOptions option = new MarkerOptions().position(latLng)
						.icon(bitmapDescriptor).zIndex(1).draggable(true);
				
				((MarkerOptions)option).title(locations.get(0));
				
				mBaiduMap.addOverlay(option);
				// The popup opens at the marker's converted position, the same point a later tap
				// on the marker would use.
				LatLng ll = ((MarkerOptions)option).getPosition();
				
				showMarker(obj, ll);
			} catch(Exception e) {}
		}
	}
	
	/**
	 * Removes every overlay from the map. Callers may pass null, as resetOverlay does.
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	/**
	 * Redraws the markers from the current contents of locations.
	 */
	public void resetOverlay(View view) {
		clearOverlay(null);
		initOverlay();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * The map view is resumed along with the activity. On the first resume only, having no FROM
	 * extra draws the intent's places 100 ms later through INIT_OVER_LAY; with FROM set, shop
	 * places are fetched and drawn when the download ends.
	 */
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();	
		
		if(!isLoaded) {
			isLoaded = true;
			
			String from = getIntent().getStringExtra("FROM");
			if(TextUtils.isEmpty(from)) {
				baseHandler.sendEmptyMessageDelayed(INIT_OVER_LAY, 100);
			} else {
				Toast.makeText(getBaseContext(), R.string.loading_data, Toast.LENGTH_SHORT).show();
				downloadMap();
			}	
		}
	}

	/**
	 * Location updates stop before the map view is destroyed and set to null, which the listener's
	 * null check relies on.
	 */
	@Override
	protected void onDestroy() {
		if (mLocClient != null){
			mLocClient.stop();
		}
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
		
		bitmapDescriptor.recycle();
	}
	
	/**
	 * Dispatches by message code. INIT_OVER_LAY draws markers, SELECT_MAP_DIALOG asks which app to
	 * use, each MAP_* code launches that app for the place, 3000 chooses how to navigate and 2000
	 * opens the shop screen. Every case except INIT_OVER_LAY expects msg.obj to be the place's
	 * JSONObject.
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		if(what == INIT_OVER_LAY) {
			initOverlay();
		} else if(what == SELECT_MAP_DIALOG) {
			final JSONObject obj = (JSONObject) msg.obj;
			// Rows follow availableMap order, so the tapped position picks the app. Its id is
			// posted as the next message with the same place, and it is saved as the default only
			// when the select checkbox is ticked.
			final Dialog dialog = new Dialog(this, R.style.Custom_dialog);
			dialog.setContentView(R.layout.dialog_select_map);
			ListView list = (ListView) dialog.findViewById(android.R.id.list);
			list.setAdapter(new MapAdapter());
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Map map = availableMap.get(position);
					baseHandler.obtainMessage(map.id, obj).sendToTarget();
					CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.select);
					if(checkBox.isChecked()) {
						PrefUtils.saveToPrefs(getBaseContext(), DEFAULT_MAP, ""+map.id);
					}
					dialog.dismiss();	
				}	
			});
			dialog.setCancelable(true);
			dialog.show();
		} else if(what == MAP_BAIDU) {
			// Builds an intent: URI that opens the Baidu map app with a marker at the place,
			// titled with its title and address. Any failure, such as no app handling the intent,
			// is swallowed.
			try {
				JSONObject obj = (JSONObject) msg.obj;
				double destination_lat = obj.optDouble("lat");
				double destination_lng = obj.optDouble("lng");
				String title = obj.optString("title");
				String address = obj.optString("address");
				
				LatLng sourceLatLng = new LatLng(destination_lat, destination_lng);
				if("gcj02".equals(Config.getCoorType())) {
					CoordinateConverter converter  = new CoordinateConverter();
					converter.from(CoordType.COMMON);
					converter.coord(sourceLatLng);
					sourceLatLng = converter.convert();
				}
				
				StringBuffer url = new StringBuffer();
				url.append("intent://map/marker?location="+ sourceLatLng.latitude +"," + sourceLatLng.longitude)
					.append("&title=" + title)
					.append("&content=" + address)
					.append("&src=" + getString(R.string.app_name))
					.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				
				Intent intent;
				intent = Intent.getIntent(url.toString());
				startActivity(intent);
			} catch(Exception e) {}
		} else if(what == MAP_SOGOU) {
			// Sends a geo: query with the place's raw coordinates, limited to the package set
			// below.
			try {
				JSONObject obj = (JSONObject) msg.obj;
				double destination_lat = obj.optDouble("lat");
				double destination_lng = obj.optDouble("lng");
				
				Uri uri = Uri.parse("geo:0,0?q="+destination_lat+","+destination_lng);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				intent.setPackage("com.sogou.map.android.maps");
				startActivity(intent);
			} catch(Exception e) {}
		} else if(what == MAP_AUTONAVI) {
			// Opens that app's own viewMap URI with the place's title and raw coordinates.
			try {
				JSONObject obj = (JSONObject) msg.obj;
				double destination_lat = obj.optDouble("lat");
				double destination_lng = obj.optDouble("lng");
				
				String title = obj.optString("title");
				
				Intent intent = new Intent();  
				intent.setAction(Intent.ACTION_VIEW);
				intent.setPackage("com.autonavi.minimap");
				intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=ran&poiname=" + title + "&lat=" + destination_lat + "&lon=" + destination_lng + "&dev=0"));
				startActivity(intent);
			} catch(Exception e) {}
		} else if(what == MAP_TENCENT) {
			// The same geo: query as MAP_SOGOU, aimed at a different package.
			try {
				JSONObject obj = (JSONObject) msg.obj;
				double destination_lat = obj.optDouble("lat");
				double destination_lng = obj.optDouble("lng");
				
				Uri uri = Uri.parse("geo:0,0?q="+destination_lat+","+destination_lng);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				intent.setPackage("com.tencent.map");
				startActivity(intent);
			} catch(Exception e) {}
		} else if(what == 3000) {
			try {
				JSONObject obj = (JSONObject) msg.obj;
				
				double destination_lat = obj.optDouble("lat");
				double destination_lng = obj.optDouble("lng");
				String title = obj.optString("title");
				String address = obj.optString("address");
				
				if(availableMap.size()>0) {
					if(default_map!=0) {
						baseHandler.obtainMessage(default_map, obj).sendToTarget();	
					} else {
						baseHandler.obtainMessage(SELECT_MAP_DIALOG, obj).sendToTarget();
					}
				} else {
					LatLng sourceLatLng = new LatLng(destination_lat, destination_lng);
					// The route starts at the last GPS fix in Session, or at the destination
					// itself if no fix exists. Both ends get the same gcj02 conversion.
					GPSInfo gpsInfo = Session.getGpsInfo();
					LatLng originLatLng = gpsInfo == null ? null : new LatLng(gpsInfo.getLatitude(), gpsInfo.getLongitude());
					if("gcj02".equals(Config.getCoorType())) {
						CoordinateConverter converter  = new CoordinateConverter();
						converter.from(CoordType.COMMON);
						converter.coord(sourceLatLng);
						sourceLatLng = converter.convert();
						if(originLatLng != null) {
							CoordinateConverter originConverter = new CoordinateConverter();
							originConverter.from(CoordType.COMMON);
							originConverter.coord(originLatLng);
							originLatLng = originConverter.convert();
						}
					}
					if(originLatLng == null) {
						originLatLng = sourceLatLng;
					}
					StringBuffer url = new StringBuffer();
					// Origin and destination are sent as latlng pairs with display names, and the
					// city name from Session is sent as the region.
					url.append("http://api.map.baidu.com/direction?origin=latlng:" + originLatLng.latitude + "," + originLatLng.longitude)
						.append("|name:" + getString(R.string.current_location))
						.append("&destination=latlng:" + sourceLatLng.latitude + "," + sourceLatLng.longitude + "|name:"+ title)
						.append("&output=html&region=" + Session.getCityName())
						.append("&mode=driving&src=" + getString(R.string.app_name));
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url.toString()));	
					startActivity(intent);	
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if(what == 2000) {
			// Opens the shop detail for the place's id, which optInt gives as 0 when missing.
			// CLEAR_TOP clears the activities above an existing detail activity in the task.
			JSONObject obj = (JSONObject) msg.obj;
			Intent intent = new Intent(getBaseContext(), ShopDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ID", obj.optInt("id"));
			startActivity(intent);
		}
	}
	
	/**
	 * Fetches shop places for the session city, adding lat and lng only when both center values
	 * are nonzero. On success the string form of each entry is appended to locations and
	 * INIT_OVER_LAY is posted. An empty result or a failed request shows a toast and draws
	 * nothing.
	 */
	private void downloadMap() {
		String url = "trade/shop/map?city_id=" + Session.getCity_id();
		if(this.centerLat!=Double.valueOf(0) && this.centerLng!=Double.valueOf(0)) {
			url += "&lat="+this.centerLat+"&lng="+this.centerLng;
		}
		MyAsyncHttpClient.get(url, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				ShopMapListEntity list = BaiduMapActivity.this.gson.fromJson(data, ShopMapListEntity.class);
				ArrayList<ShopMapEntity> mapListEntity = list.data;
				if(mapListEntity == null || mapListEntity.size() == 0) {
					Toast.makeText(getBaseContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
				} else {
					for(ShopMapEntity entity : mapListEntity) {
						locations.add(entity.toString());
					}
					
					baseHandler.sendEmptyMessage(INIT_OVER_LAY);
				}
			}

			@Override
			public void onFailure(int code) {
				Toast.makeText(getBaseContext(), R.string.data_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		// The location button resets isFirstLoc so that the next fix recenters the map.
		if(id == R.id.cancel) {
			finish();
		} else if(id == R.id.location) {
			isFirstLoc = true;
			if (mLocClient == null){
				getMyLocation();
			} else {
				mLocClient.start();
			}
		}
	}
	
	private InfoWindow infoWindow;
	/**
	 * Builds a popup from the place's title and title_address, hiding the address row when
	 * title_address is empty, and anchors it at latLng, raised by the icon size. A tap on the
	 * navigation view posts 3000 and a tap elsewhere on the popup posts 2000, each carrying the
	 * same JSON object.
	 */
	private void showMarker(final JSONObject obj, final LatLng latLng) {
		String title=obj.optString("title");	
		String title_address=obj.optString("title_address");
		
		LayoutInflater flater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = flater.inflate(R.layout.map_pin_navgation, null, false);
		View navgation = view.findViewById(R.id.navgation);
		navgation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				baseHandler.obtainMessage(3000, obj).sendToTarget();
			}			
		});
			
		view.setOnClickListener(new OnClickListener() {
			@Override			
			public void onClick(View v) {
				baseHandler.obtainMessage(2000, obj).sendToTarget();
			}		
		});
		
		TextView nameView = (TextView)view.findViewById(R.id.name);
		TextView addressView = (TextView)view.findViewById(R.id.address);
		nameView.setText(title);
		if(TextUtils.isEmpty(title_address)) {
			addressView.setVisibility(View.GONE);
		} else {
			addressView.setVisibility(View.VISIBLE);
			addressView.setText(title_address);
		}
		
		infoWindow = new InfoWindow(view, latLng, -mapIconDimension);
		mBaiduMap.showInfoWindow(infoWindow);	
	}
	
	/**
	 * One installed map app: id is its MAP_* code and name is the label shown in the chooser.
	 */
	class Map {
		private int id;
		private String name;
		private int image;
		private JSONObject data;
	}
	
	/**
	 * Feeds the chooser list from availableMap. Row views are reused through convertView, and only
	 * the name is bound.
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
			Map map = (Map) getItem(position);
            if (convertView == null) {
                LayoutInflater inflotor = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflotor.inflate(R.layout.map_item, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(map.name);
            return convertView;
		}	
	}

}
