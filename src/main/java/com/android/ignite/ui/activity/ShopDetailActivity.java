/*
 * Shows one shop's detail page and its course timetable. initDatas sends two requests: one for the
 * shop record and one for today's classes. When the shop record arrives, setViewData fills in the
 * text, the facility icons, the category list, the square image pager with its dot indicators, the
 * seven-day date strip and the coach grid. The date strip exists twice, once inside the scroll
 * content and once pinned at the top. menuType records which copy is active, and selection and
 * horizontal scroll are mirrored between them. Taps are handled in onClick and in the listeners
 * set in setEvents, and flag holds the favourite state shared by both favourite icons.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.CoachGridAdapter;
import com.android.ignite.adapter.CourseArrayAdapter;
import com.android.ignite.adapter.DayAdapter;
import com.android.ignite.adapter.ImagePagerAdapter;
import com.android.ignite.adapter.ShopCategoryAdapter;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.model.entity.ChatGroupEntity;
import com.android.ignite.model.entity.CourseDetailEntity;
import com.android.ignite.model.entity.CourseListEntity;
import com.android.ignite.model.entity.DayEntity;
import com.android.ignite.model.entity.ResponseShopDetailEntity;
import com.android.ignite.ui.activity.appoint.ShareActivity;
import com.android.ignite.ui.activity.baidu.BaiduMapActivity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.customView.NoScrollGridView;
import com.android.ignite.ui.customView.NoScrollListView;
import com.android.ignite.ui.customView.StickyScrollView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.log.ErrorLogger;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.umeng.analytics.MobclickAgent;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity {

	/**
	 * Intent extra key for the shop id. It is read in findViews and onNewIntent, and an absent
	 * extra yields 0.
	 */
	public static final String ID = "ID";
	private ImageView tv_back;
	private ImageView iv_share;
	private RelativeLayout rel_topbar;
	private LinearLayout indicatorLayout;
	private TextView tv_address;
	private TextView tv_phone;
	private TextView tv_wifi;
	private TextView tv_shower;
	private TextView tv_des;
	RelativeLayout rel_sticky; //吸嵌显示效果
	private RelativeLayout rel_back;//返回
	ImageView collectImg;
	ImageView scrollCollectImg;
	
	TextView tv_collect_name;
	/**
	 * True means the shop is not yet a favourite, so the next tap sends the fav request. It is set
	 * from is_fav in initDatas and flipped on every favourite tap.
	 */
	boolean flag = true;

	ShopCategoryAdapter categoryAdapter;
	
	/**
	 * Shared request parameters. initDatas puts "id" here, and each favourite tap replaces the map
	 * with one holding "shop_id" before collectShop sends it.
	 */
	HashMap<String, Object> params;
	
	private ImageView[] indicatorImgs;
	/**
	 * Page index last reported by the pager while it scrolls. It drives the highlighted dot and
	 * picks the image sent to the share screen.
	 */
	int currentImageIndex = 0;
	
	HorizontalListView dateListView;
	HorizontalListView cloneDateListView;
	
	private ArrayList<DayEntity> days = new ArrayList<DayEntity>();

	ResponseShopDetailEntity.ShopDetail shopDetail;
	
	CourseArrayAdapter courseAdater;
	View emptyView;
	int shopId;
	
	private FrameLayout layout_images;
	
	StickyScrollView scrollView;
	
	NoScrollListView courseListView;
	
	/**
	 * Top of the course list, captured the first time the date strip sticks. Zero means not
	 * captured, and it is reset to zero whenever the strip unsticks.
	 */
	int courseListViewMarginTop = 0;
	
	private ViewPager viewPager;
	
	int screenWidth = 0;
	/**
	 * True once the top bar has turned white, so the switch is not redone on every scroll event
	 * past the threshold. It starts true, so the white bar first appears only after a scroll event
	 * below the threshold has set it false.
	 */
	boolean topBarBackgroundChange = true;
	
	int menuType =1; //1为列表内日期菜单，2为顶部悬浮日期菜单
	
	private NoScrollListView courseCategoryListView;
	private NoScrollGridView coachGridView; //教练头像
	
	private int topBarHeight;
	
	/**联系客服***/
	private View kefuView, kefuLineView;

	/**
	 * Applies a day tap to both strips so they highlight the same day, then copies the horizontal
	 * scroll from the strip that was tapped (1 inline, 2 pinned) to the other one and loads that
	 * day's classes. While the pinned strip is active and the page sits below list top minus two
	 * bar heights, the page is pulled back up. Example: list top 1200, bar height 150 gives 900,
	 * so scrollY 1000 becomes 900.
	 */
	final void dayMenuOnClick( int position, int menuType ){

		String strDay = getDayValueByDayMenuOnClick(position, dateListView);
		getDayValueByDayMenuOnClick(position, cloneDateListView);
		if( menuType == 1 )
			cloneDateListView.setScrollX(dateListView.getScrollX());
		else
			dateListView.setScrollX(cloneDateListView.getScrollX());
		
		getCourseData( strDay );

		if( courseListViewMarginTop - topBarHeight * 2 < scrollView.getScrollY() && courseListViewMarginTop > 0 )
		{
			scrollView.scrollTo(0, courseListViewMarginTop - topBarHeight * 2 );
		}
	}

	/**
	 * Sends fav or unfav using the shop_id already placed in params. Both icons change only in the
	 * success handler, so they always agree with each other.
	 */
	private void collectShop( boolean isCollect ){
		if( isCollect ){
			//收藏门店
			SignedHttpClient.requestPost("trade/shop/fav", params, new JsonResponseHandler() {
				
				public void onSuccess(String response) {

					showToast( "收藏成功" );

					collectImg.setImageResource(R.drawable.icon_collect);
					scrollCollectImg.setImageResource(R.drawable.icon_collect);
				}
				
			});
		}
		else{
			//取消收藏
			SignedHttpClient.requestPost("trade/shop/unfav", params, new JsonResponseHandler() {

				public void onSuccess(String response) {
					showToast( "取消收藏成功" );
					collectImg.setImageResource(R.drawable.icon_uncollect_circle);
					scrollCollectImg.setImageResource(R.drawable.icon_uncollect_circle);
				}
				
			});
		}
	}
	
	/**
	 * Uses a local map, so the shared params field is left alone. Asks for the shop's classes on
	 * one day given as yyyy-MM-dd and replaces the list contents with the result.
	 */
	private void getCourseData( final String strDay  ){
		
		 HashMap<String, Object> params = new HashMap<String, Object>();
		 params.put("shop_id", shopId);
		 params.put("date", strDay);
		 
		 SignedHttpClient.requestGetWithParamsDefault("trade/class/query", params, new JsonResponseHandler(){

		 	@Override
		 	public void onFailure(int statusCode) {
		 		showToast(R.string.data_error);
		 	}
		 	
		 	@Override
		 	public void onFinish() {
		 		super.onFinish();
		 		// Runs after both success and failure, so the empty view reflects whatever rows
		 		// remain after the request.
		 		if( courseAdater != null && courseAdater.getCount() > 0 ){
		 			emptyView.setVisibility(View.GONE);
		 		}else{
		 			emptyView.setVisibility(View.VISIBLE);
		 		}
		 	}

			@Override
			public void onSuccess(String response) {
				
				CourseListEntity courseEntity = null;

				try{
					courseEntity = JsonUtils.fromJson( response, CourseListEntity.class);
				}catch( Exception e ){
					ErrorLogger.log(e);
					showToast(R.string.data_error);
				}
				// A null entity means parsing failed. The list is cleared so a previous day's
				// classes do not stay on screen.
				if( courseEntity == null ){
					courseAdater.clear();
				}else if( courseEntity.code != 200 ){
					//获取数据错误
					courseAdater.clear();
					if( !TextUtils.isEmpty( courseEntity.msg) ){
						//错误信息
						showToast( courseEntity.msg );
					}
				}else{
					//获取数据正确
					if( courseAdater == null ){
						courseAdater = new CourseArrayAdapter(ShopDetailActivity.this);
						courseAdater.addAll( courseEntity.data );
		 				courseListView.setAdapter(courseAdater);
					}else{
						courseAdater.clear();
						courseAdater.addAll( courseEntity.data );
					}
				}
			}
		 	
		 });
	}

	/**
	 * Maps full-width characters to ASCII. U+3000 ideographic space (12288) becomes a plain space,
	 * and U+FF01–U+FF5E (65281–65374) are shifted down by 65248 onto 33–126. Example: full-width
	 * 'Ａ' 65313 becomes 'A' 65. All other characters pass through unchanged.
	 */
	public static String ToDBC(String input) {
	    char[] c = input.toCharArray();
	    for (int i = 0; i < c.length; i++) {
	        if (c[i] == 12288) { 
	            c[i] = (char) 32;
	            continue;
	        }
	        if (c[i] > 65280 && c[i] < 65375)
	            c[i] = (char) (c[i] - 65248);
	    }
	    return new String(c);
	}
	
	/**
	 * Stores the position as the view's tag and selects it, then redraws the rows with
	 * notifyDataSetChanged. Returns the yyyy-MM-dd value that initDaysView stored for that day.
	 */
	private String getDayValueByDayMenuOnClick( int position, HorizontalListView listView ) {
		listView.setTag(position);
		listView.setSelection(position);
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
		DayEntity e = (DayEntity)adapter.getItem(position);
		return e.value;
	}

	/**
	 * Prepends each area element onto the address in array order. Example: area ["A","B"] and
	 * address "X" give "AX" and then "BAX".
	 */
	private String getSessionContent(){
		String shopName = shopDetail.name;
		String area = shopDetail.address;
		String[] fullArea = shopDetail.area;
		if( fullArea != null ){
			for( int i = 0; i < fullArea.length; i++ ){
				area = fullArea[i] + area;
			}
		}
     	return getString(R.string.share_session_content_for_shop, shopName, area );
	}
	
	/**
	 * Builds seven DayEntity items starting today. Each value is yyyy-MM-dd and the next day comes
	 * from DateTime.plusDays. getWeekDay returns 1–7, so index is 0–6 into week_array.
	 */
	private void initDaysView(){
		
		SimpleDateFormat sf1 = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault()) ;
		SimpleDateFormat sf2 = new SimpleDateFormat( "M月d日", Locale.getDefault()) ;
		String currentDay = sf1.format(new Date());
		try
		{
			String[] weeks = getResources().getStringArray(R.array.week_array);
			for( int i = 0; i < 7; i++ ){
				DayEntity e = new DayEntity();
				e.value = currentDay;
				Date date = sf1.parse(currentDay);
				DateTime d = new DateTime( currentDay );
				int index = d.getWeekDay() - 1;
				// Only the entry whose date equals the current date string gets the "today" label.
				// Every other entry shows month and day followed by the weekday.
				if( DateUtil.curDateStr().equals( currentDay ) )
					e.name = getString(R.string.today) + "(" + weeks[index] + ")";
				else
					e.name = sf2.format(date) + " " +  weeks[index];
				currentDay = d.plusDays(1).toString();
				days.add(e);
			}
		}
		catch( Exception e )
		{
			// Any exception stops the loop, leaving days with only the entries built so far. The
			// adapters below are still attached.
			e.printStackTrace();
		}
		// Both strips read the same days list through separate adapters, so positions match
		// between them.
		dateListView.setAdapter(new DayAdapter(this, days ));
		cloneDateListView.setAdapter(new DayAdapter(this, days ));
	}

	/**
	 * Dots exist only when there is more than one image, which matches the condition under which
	 * setViewPager creates them.
	 */
	final void setPageCountIndicator() {
		if (shopDetail.images.length > 1) {
			for (int i = 0; i < indicatorImgs.length; i++) {
				if (i == currentImageIndex) {
					indicatorImgs[i].setImageResource(R.drawable.indicator_on);
				} else {
					indicatorImgs[i].setImageResource(R.drawable.indicator_normal);
				}
			}
		}
	}
	
	/**
	 * Needs shopDetail to be set and is called from the shop request's success handler.
	 */
	final void setViewData(){
		
		tv_collect_name.setSelected(true);
		
		tv_collect_name.setText( shopDetail.name );
		
		tv_address.setText(shopDetail.address);
		
		tv_phone.setText(shopDetail.phone);
		
		// Icons are only switched to their "yes" state. A missing or false facility keeps the
		// layout's default look.
		if( shopDetail.facilities != null ){
			if( shopDetail.facilities.wifi ){
				tv_wifi.setTextColor(getResources().getColor(R.color.orange));
				tv_wifi.setCompoundDrawablesWithIntrinsicBounds(
						0, R.drawable.wifi_yes, 0, 0 );
			}
			
			if( shopDetail.facilities.shower ){
				tv_shower.setTextColor(getResources().getColor(R.color.orange));
				tv_shower.setCompoundDrawablesWithIntrinsicBounds(
						0, R.drawable.shower_yes, 0, 0 );
			}
		}
		
		List<ResponseShopDetailEntity.ShopCategory> category = shopDetail.category;
		if( category != null && category.size() > 0 ){
			categoryAdapter = new ShopCategoryAdapter(this);
			categoryAdapter.addAll( shopDetail.category );
			courseCategoryListView.setAdapter(categoryAdapter);
		}
		
		// A description containing '<' is rendered as HTML, and anything else is shown as plain
		// text.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String des = shopDetail.description;
				if (TextUtils.isEmpty(des)) {
					tv_des.setText("");
				} else {
					if (des.contains("<")) {
						tv_des.setText(Html.fromHtml(des));
					} else {
						tv_des.setText(des);
					}
				}
			}
			
		});
		// Builds the pager and the day strip first, then gives the scroll view the pinned offset
		// of one bar height and the pager to scale.
		setViewPager();
		
		initDaysView();
		
		scrollView.setHeadViewTopOffset(topBarHeight);
		scrollView.setScaleLayoutView( viewPager );

		// 教练信息
		if (shopDetail.teachers != null && shopDetail.teachers.size() > 0) {
			findView(R.id.coachLayout).setVisibility(View.VISIBLE);
			coachGridView.setAdapter(new CoachGridAdapter(baseAct, shopDetail.teachers));
		} else {
			findView(R.id.coachLayout).setVisibility(View.GONE);
		}
		
		// 联系客服
		ArrayList<CourseDetailEntity.Entity.Kefu> kefuList = shopDetail.kefu;

		// Only the first customer-service entry is checked, and the contact row is shown only when
		// its uid differs from the logged-in user. toChat uses the same first entry.
		if (kefuList != null && kefuList.size() > 0) {
			CourseDetailEntity.Entity.Kefu kefu = kefuList.get(0);
			if(kefu.uid != UserSession.getUserId()){
				kefuView.setVisibility(View.VISIBLE);
				kefuLineView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Returns early when there are no images, leaving layout_images as the layout set it.
	 * Otherwise the pager is square at screen width and the dots are 7dp with a 7dp right margin.
	 */
	private void setViewPager(){
		if( shopDetail.images == null || shopDetail.images.length == 0 ){
			return;
		}
		layout_images.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		params.width = DensityUtils.getScreenWidth(getApplicationContext());
		params.height = params.width;
		viewPager.setLayoutParams(params);

		int indicatorSize = DensityUtils.dpToPx(baseAct, 7);
		LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
				indicatorSize, indicatorSize);
		indicatorParams.rightMargin = indicatorSize;
		// Sized to the image count but filled only when there are two or more images.
		indicatorImgs = new ImageView[shopDetail.images.length];
		if (shopDetail.images.length > 1) {
			for (int i = 0; i < shopDetail.images.length; i++) {
				indicatorImgs[i] = new ImageView(baseAct);
				if (i == 0) {
					indicatorImgs[i]
							.setImageResource(R.drawable.indicator_on);
				} else {
					indicatorImgs[i]
							.setImageResource(R.drawable.indicator_normal);
				}
				indicatorImgs[i].setLayoutParams(indicatorParams);
				indicatorLayout.addView(indicatorImgs[i]);
			}
		}
		
		viewPager.setAdapter(new ImagePagerAdapter(this, shopDetail.images));
		
		// Only onPageScrolled does work. It updates the index as the pager reports positions
		// during a drag or settle.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int index) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentImageIndex = position;
				setPageCountIndicator();
			}

			@Override
			public void onPageSelected(int index) {
			}
		});
		setPageCountIndicator();
	}
	
	/**
	 * With no token the user is sent to login. Otherwise a chat opens with the first
	 * customer-service entry, and its uid is passed as a string.
	 */
	private void toChat(){
		if( UserSession.getToken() == null ){
			startActivity(new Intent( this, LoginActivity.class ));
		}else{
			CourseDetailEntity.Entity.Kefu kefu = shopDetail.kefu.get(0);
			ChatGroupEntity chatGroup = new ChatGroupEntity();
			chatGroup.group_title = kefu.kefu.nickname;
			Intent chatIntent = new Intent(this.getBaseContext(), ChatActivity.class);
			chatIntent.putExtra("uid", "" + kefu.uid );
			chatIntent.putExtra("CHAT_GROUP", chatGroup );
			startActivity(chatIntent);		
		}
	}
	
	/**
	 * topBarHeight is 50dp converted to pixels. The course adapter is attached here so class
	 * results can land before the shop record arrives.
	 */
	@Override
	protected void findViews() {
		
		collectImg = (ImageView) findView(R.id.collectImg);
		scrollCollectImg = (ImageView) findView(R.id.scrollCollectImg);
		
		scrollView = (StickyScrollView)findView( R.id.scrollView);
		tv_collect_name = (TextView)findView( R.id.collect_shop_name);
		
		tv_back = (ImageView)findView(R.id.tv_back);
		rel_back = (RelativeLayout)findView(R.id.rel_back);
		iv_share = (ImageView)findView(R.id.iv_share);
		rel_topbar = (RelativeLayout)findView(R.id.rel_topbar);
		indicatorLayout = (LinearLayout) findView(R.id.indicatorLayout);
		tv_address = (TextView)findView(R.id.tv_address);
		tv_phone = (TextView)findView(R.id.tv_phone);
		tv_wifi = (TextView)findView(R.id.tv_wifi);
		tv_shower = (TextView)findView(R.id.tv_shower);
		tv_des = (TextView)findView(R.id.tv_des);
		dateListView = (HorizontalListView)findView(R.id.dateListView);
		cloneDateListView = (HorizontalListView)findView(R.id.cloneDateListView);
		rel_sticky = (RelativeLayout)findView(R.id.rel_sticky);
		
		courseCategoryListView = (NoScrollListView)findView(R.id.courseCategoryListView);
		courseListView = (NoScrollListView)findView( R.id.courseListView);
		scrollView = (StickyScrollView)findView( R.id.scrollView);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		layout_images = (FrameLayout) findView(R.id.layout_images);
		emptyView = findViewById(android.R.id.empty);
		coachGridView = (NoScrollGridView) findView(R.id.coachGridView);
		kefuLineView = findViewById(R.id.call_center_line);
		kefuView = findViewById(R.id.call_center_layout);
		kefuView.setOnClickListener(this);
		
		screenWidth = DensityUtils.getScreenWidth(getApplicationContext());
		topBarHeight = DensityUtils.dpToPx(getApplicationContext(), 50);
		shopId = getIntent().getIntExtra( ID, 0 );

		courseAdater = new CourseArrayAdapter(this);
		courseListView.setAdapter(courseAdater);

	}

	/**
	 * Both requests go out without waiting for each other: the shop record and today's classes.
	 * The loading dialog is closed at the start of the shop success handler.
	 */
	@Override
	protected void initDatas() {
		
		showLoadingDialog();
		
		params = new HashMap<String, Object>();
		params.put("id", shopId);
		SignedHttpClient.requestGetWithParamsDefault("trade/shop/detail", params, new JsonResponseHandler(){

			@Override
			public void onSuccess(String response) {

				try{
					cancelDialog();
					String data = new String( response );
					ResponseShopDetailEntity entity = gson.fromJson(data, ResponseShopDetailEntity.class);
					// is_fav 0 or 1 sets both icons and flag. Any other value leaves them
					// unchanged.
					if( entity.code == 200    &&  entity.data != null ){
						
						scrollView.setVisibility(View.VISIBLE);
						
						shopDetail = entity.data;
						
						if(shopDetail.is_fav == 0){
							collectImg.setImageResource(R.drawable.icon_uncollect_circle);//没收藏显示
							scrollCollectImg.setImageResource(R.drawable.icon_uncollect_circle);
							flag = true;
						}
						else if(shopDetail.is_fav == 1)
						{
							collectImg.setImageResource(R.drawable.icon_collect);//收藏显示
							scrollCollectImg.setImageResource(R.drawable.icon_collect);
							flag = false;
						}
						
					}else{
						// Returning here skips setViewData. After an exception, control falls
						// through and setViewData runs only if shopDetail was already set.
						showToast( TextUtils.isEmpty( entity.msg ) ? getString(R.string.data_error) : entity.msg  );
						return;
					}
				}catch( Exception e ){
					ErrorLogger.log(e);
					showToast( R.string.data_error );
				}
				// viewPager is set to null in onDestroy, so a response that arrives after
				// destruction does not rebuild views.
				if( shopDetail != null && viewPager != null )
					setViewData();
			}
			
		});
		
		getCourseData( DateUtil.curDateStr());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * When debugEnabled is set, it is cleared and the page just closes. When the page was opened
	 * from a notification ("from" is "notify"), the main activity is started with CLEAR_TOP before
	 * finishing.
	 */
	public void onBack() {
		
		if(AppUtils.debugEnabled){
			AppUtils.debugEnabled = false;
			finish();
		}else{
			//如果是推送来的Activity，回到主页
			String from = getIntent().getStringExtra("from");
			if(!TextUtils.isEmpty(from) && from.equals("notify")){
				Intent intent = new Intent(this, FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch ( v.getId() )
		{
		case R.id.rel_back://返回
			onBack();
			break;
		case R.id.iv_share:
			if( shopDetail != null ){
						intent = new Intent( getBaseContext(), ShareActivity.class );
	        			intent.putExtra("LINK", shopDetail.sharelink );
	        			
	        			try{
		        			// Requests a square cover image half the screen width on each side,
		        			// cut from the image currently shown.
		        			int imageW = screenWidth / 2;
		        			intent.putExtra( "IMAGE_URL", ApiUrls.getCoverImageUrl(shopDetail.images[currentImageIndex], imageW, imageW ));
	        			}catch( Exception e ){
	        				ErrorLogger.log(e);
	        			}
	        			
	        			intent.putExtra("SESSTION_CONTENT", getSessionContent() );
	        			intent.putExtra("SESSTION_TITLE", getString(R.string.share_session_for_shop));
	        			intent.putExtra("TIMELINE_TITLE", getString(R.string.share_timeline_for_shop, shopDetail.name ));
	        			startActivity( intent );
	        			overridePendingTransition( R.anim.push_bottom_in, 0 );
			}
			break;
			// The map screen receives a one-element list holding a JSON string with lat, lng, id
			// and address, plus title when the name is not empty.
			case R.id.ll_address://地址
				 intent = new Intent(this, BaiduMapActivity.class);
				  try{
					JSONObject obj = new JSONObject();
					obj.put("lat", shopDetail.lat);
					obj.put("lng", shopDetail.lng);
					obj.put("id", shopDetail.id);
					obj.put("title_address", shopDetail.address);
					if(!TextUtils.isEmpty(shopDetail.name)){
						obj.put("title", shopDetail.name);
					}
					ArrayList<String> dataArrayList = new ArrayList<String>();
					dataArrayList.add(obj.toString());
					intent.putExtra("DATA", dataArrayList );
					}catch(Exception e){
						e.printStackTrace();
					}
				  startActivity( intent );
				break;
			//拨打门店电话
			case R.id.ll_phone:
				Uri uri = Uri.parse("tel:" + shopDetail.phone);  
				startActivity(new Intent(Intent.ACTION_DIAL, uri));
				
				break;
			case R.id.collectImg:
			case R.id.scrollCollectImg:
				// flag flips as soon as the request is sent, so the next tap sends the opposite
				// request whatever the server answers.
				params = new HashMap<String, Object>();
		  		params.put("shop_id", shopDetail.id );
		  		if(flag){
		  			collectShop(flag);
		  			flag = false;
		  		}else if(!flag){
		  			collectShop(flag);
		  			flag = true;
		  		}
				break;
			case R.id.call_center_layout://联系客服
				toChat();
				break;
			default:
				break;
		}
	}

	/**
	 * Clears the day list and indicator views and nulls the shop, pager and dot references before
	 * the base teardown.
	 */
	@Override
	protected void onDestroy()
	{
		days.clear();
		if( indicatorLayout != null )
		indicatorLayout.removeAllViews();
		shopDetail = null;
		indicatorImgs = null;
		viewPager = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Back is routed to onBack and reported as not consumed. Every other key goes to the base
	 * class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch( keyCode )
		{
			case KeyEvent.KEYCODE_BACK:
				onBack();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		// A new intent replaces the current one, and the shop it names is loaded.
		setIntent( intent );
		// setIntent ensures later getIntent calls in onBack and onResume see the new extras.
		shopId = intent.getIntExtra( ID, 0 );
		initDatas();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		String from = getIntent().getStringExtra("from");
		if(!TextUtils.isEmpty(from) && from.equals("notify")){
			MobclickAgent.onEvent(this, "push_open_shopdetail");
		}
	}
	
	@Override
	protected void setEvents() {
		findViewById(R.id.rel_back).setOnClickListener(this);//返回
		findViewById(R.id.iv_share).setOnClickListener(this);
		findViewById(R.id.ll_address).setOnClickListener(this);
		findViewById(R.id.ll_phone).setOnClickListener(this);
		collectImg.setOnClickListener(this);
		scrollCollectImg.setOnClickListener( this );
		
		courseCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view, int index, long id ) 
			{
				if( categoryAdapter != null && categoryAdapter.getCount() > index ){
					
					ResponseShopDetailEntity.ShopCategory category = (ResponseShopDetailEntity.ShopCategory) categoryAdapter.getItem(index);
					Intent intent = new Intent(ShopDetailActivity.this, ShopCategoryCourseActivity.class);
        			// The score is truncated to one decimal: 4.67 becomes 46 and then 4.6. A score
        			// of exactly 0 shows the name alone.
        			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        			//点击事件类别头部显示
					if( category.score == 0 )
        				intent.putExtra("title", category.name );
        			else
        				intent.putExtra("title", category.name + "(" + (int)(category.score * 10) / 10.0 +")" );
        			
        			intent.putExtra("shopid", shopId );
        			intent.putExtra("categoryid", category.id );
        			
        			startActivity(intent);
					
				}
			}
		});
		
		dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) 
			{
				dayMenuOnClick(index,1);
			}
		});
		
		// The inline strip drives the pinned one only while menuType is 1, and the reverse holds
		// for 2. This keeps one strip as the source of scroll updates at a time.
		dateListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			
			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState, int scrollX) {
				if( menuType == 1 ){
					cloneDateListView.scrollTo(scrollX);
				}
			}
		});
		
		cloneDateListView.setOnScrollStateChangedListener( new HorizontalListView.OnScrollStateChangedListener() {
			
			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState, int scrollX) {
				if( menuType == 2 )
					dateListView.scrollTo(scrollX);
			}
		});
		
		cloneDateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				dayMenuOnClick(index,2);
			}
		});
		
		courseListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) 
			{
				if( courseAdater != null && courseAdater.getCount() > index  ){
					Intent intent = new Intent( getBaseContext(), CourseDetailActivity.class);
					intent.putExtra ( "ID", courseAdater.getCourse(index).course_class_id );
					startActivity( intent );
				}
			}
		});
		
		// deactivate 1 means the strip is pinned: menuType becomes 2, and the list top is captured
		// once while it is still zero. Any other value restores the inline strip.
		scrollView.setCustomScrollLinstener( new StickyScrollView.CustomScrollLinstener() {

			@Override
			public void dispatchDraw(int deactivate, int y) {
				if( deactivate == 1/**顶部悬浮*/){
					
					menuType = 2;
					if( courseListViewMarginTop == 0 ){
						courseListViewMarginTop = courseListView.getTop();
					}
					
					rel_sticky.setVisibility(View.VISIBLE);
				}else{
					menuType = 1;
					courseListViewMarginTop = 0;
					rel_sticky.setVisibility(View.GONE);
				}
			}
			
			// The threshold equals the square pager's height (screen width), so the bar turns
			// white and the alternate favourite icon appears once the image has scrolled away.
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) 
			{
				if( t >= screenWidth )
				{
					if( !topBarBackgroundChange )
					{
						rel_topbar.setBackgroundColor( getResources().getColor( R.color.white ));			
					
						collectImg.setVisibility(View.GONE);
						scrollCollectImg.setVisibility(View.VISIBLE);
						
						if( shopDetail != null ){
							topBarBackgroundChange = true;
							tv_collect_name.setText( shopDetail.name );
							tv_collect_name.setSelected(true);
						}
					}
				}
				else
				{
					collectImg.setVisibility(View.VISIBLE);
					scrollCollectImg.setVisibility(View.GONE);

					rel_topbar.setBackgroundResource(R.drawable.overlay1);
					topBarBackgroundChange = false;
				}
			}
		});
		
		// Ignores taps without a matching teacher. teacher_user.uid is a string parsed to an int
		// for the profile screen.
		coachGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> av, View view,
					int position, long id) {
				if (shopDetail == null || shopDetail.teachers == null || shopDetail.teachers.size() <= 0 
						|| shopDetail.teachers.size() <= position){
					return;
				}
				CourseDetailEntity.Entity.Teacher entity = shopDetail.teachers.get(position).teacher_user;
				if(entity != null) {
					Intent intent = new Intent(baseAct, FollowProfileActivity.class);
					intent.putExtra("U_ID", Integer.parseInt(entity.uid));
					intent.putExtra("FROM", 3);
					startActivity( intent );
				}
			}});
	}

	/**
	 * Inflates the page layout that findViews and setEvents look up.
	 */
	@Override
	protected void setLayout() {
		setContentView( R.layout.layout_shop_detail );
	}
}
