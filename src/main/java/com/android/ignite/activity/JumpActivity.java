/*
 * Turns an incoming link's query string into an Intent for a single screen, and closes itself once
 * it has started that screen or found the link unusable. setLayout does all the work. It splits
 * the part after the last "?" into key/value pairs and reads "act" to choose the target Activity.
 * It then passes "id" or a rebuilt query string as extras.
 */
package com.android.ignite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.ignite.R;
import com.android.ignite.baidu.bo.GPSInfo;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.course.activity.CourseDetailActivity;
import com.android.ignite.course.activity.CourseListActivity;
import com.android.ignite.feed.activity.FeedDetailListActivity;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.util.ConfigUtil;
import com.android.ignite.util.Session;

import java.util.HashMap;

/**
 * 根据链接中的参数启动对应的单页面Activity
 *
 */
public class JumpActivity extends BaseActivity{

	@Override
	protected void setLayout() {
		setContentView(R.layout.layout_jump);
		String data = getIntent().getDataString();
		if(TextUtils.isEmpty(data)){
			finish();
		}else{
			// With no "?", lastIndexOf returns -1, so the whole data string is treated as the
			// query.
			String params = data.substring(data.lastIndexOf("?")+1);
			if(TextUtils.isEmpty(params)){
				finish();
			}else{
				String[] arr = params.split("&");
				if(arr.length==0){
					finish();
				}else{
					HashMap<String,Object> paramsMap = new HashMap<String,Object>();
					for(int i=0;i<arr.length;i++){
						String str = arr[i];
						String[] array = str.split("=");
						// A pair without "=" or with an empty value abandons the whole link; for
						// "a=b=c" only "b" is kept as the value.
						if(array.length<2){
							finish();
							return;
						}
						paramsMap.put(array[0], array[1]);
					}
					
					if(!paramsMap.containsKey("act")){
						finish();
						return;
					}
					
					String act = paramsMap.get("act").toString();
					Intent intent = new Intent();
					// Default target when "act" names none of the handled screens;
					// FLAG_ACTIVITY_CLEAR_TOP is set for every target.
					intent.setClass(baseAct, SplashActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if(act.equals("course_list")){
						paramsMap.remove("act");
						data = ConfigUtil.getUrlParamsByMap(paramsMap);
						// Drops the first character of the string built by ConfigUtil before more
						// pairs are appended with "&".
						data = data.substring(1);
						intent.setClass(baseAct, CourseListActivity.class);
						// The session city is added only when the link lacks city_id, while
						// coordinates are added whenever a GPS fix exists.
						if (!data.contains("city_id")) {
							data += "&city_id=" + Session.getCity_id();
						}
						GPSInfo gpsInfo = Session.getGpsInfo();
						if(gpsInfo != null) {
							data += "&lng=" + gpsInfo.getLongitude()
									+ "&lat=" + gpsInfo.getLatitude();
						}
						intent.putExtra("query_param", data);
						startActivity(intent);
						finish();
						return;
					}
					
					// A missing id or one that Integer.parseInt rejects throws, so no Activity
					// starts, and finally still closes this screen; e.g. "act=shop&id=12" opens
					// ShopDetailActivity with ID 12.
					try {
						if(act.equals("class")){
							String id = paramsMap.get("id").toString();
							intent.setClass(baseAct, CourseDetailActivity.class);
							intent.putExtra("ID", Integer.parseInt(id));
						}else if(act.equals("shop")){
							String id = paramsMap.get("id").toString();
							intent.setClass(baseAct, ShopDetailActivity.class);
							intent.putExtra("ID", Integer.parseInt(id));
						}else if(act.equals("feed")){
							String id = paramsMap.get("id").toString();
							intent.setClass(baseAct, FeedDetailListActivity.class);
							intent.putExtra("FEED_ID", Integer.parseInt(id));
						}else if(act.equals("user")){
							String id = paramsMap.get("id").toString();
							intent.setClass(baseAct, FollowProfileActivity.class);
							intent.putExtra("U_ID", Integer.parseInt(id));
						}else if(act.equals("post")){
							String id = paramsMap.get("id").toString();
							intent.setClass(baseAct, PostDetailActivity.class);
							// Unlike the other targets, the post id is passed on as a String
							// without parsing.
							intent.putExtra("ID", id);
						}else if (act.equals("clan")) {
							String id = paramsMap.get("id").toString();
							intent.setClass(baseAct, ClanDetailActivity.class);
							intent.putExtra("ID", Integer.parseInt(id)) ;
						}
						startActivity(intent);
					} catch (Exception e) {
						
					}finally{
						finish();
					}
				}
			}
		}
	}

	@Override
	protected void findViews() {
		
	}

	@Override
	protected void setEvents() {
		
	}

	@Override
	protected void initDatas() {
		
	}

	@Override
	public void onClick(View view) {
		
	}

}
