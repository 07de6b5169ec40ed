/*
 * Shows one user's profile. doCreate reads the target uid and the entry source from the intent,
 * then queues USER_COUNTER and USER_INFO on the shared handler. handleMessage runs each network
 * call in an AsyncTask and hands the result to UI methods in onPostExecute. On the first
 * successful user load, initUserInfo builds the pager once: three pages for a coach (coach info,
 * course list, photo grid) or one photo page for anyone else. setCurrentView keeps two copies of
 * the tab strip styled alike and loads a page's data the first time that page is selected. Follow
 * and unfollow requeue both loads, so the header and the counts repaint from server data.
 */
package com.android.ignite.profile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.activity.ChatActivity;
import com.android.ignite.activity.FragmentMainActivity;
import com.android.ignite.adapter.CoachTagGridAdapter;
import com.android.ignite.adapter.CourseListAdapter;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.course.activity.CourseCommentsListActivity;
import com.android.ignite.course.activity.CourseDetailActivity;
import com.android.ignite.customView.CalorieScrollView;
import com.android.ignite.customView.NoScrollGridView;
import com.android.ignite.customView.PullToZoomView;
import com.android.ignite.customView.ScrollGridView;
import com.android.ignite.entity.ChatGroupEntity;
import com.android.ignite.entity.CourseListEntity;
import com.android.ignite.entity.CourseListEntity.CourseEntity;
import com.android.ignite.entity.DianPingResponseEntity;
import com.android.ignite.feed.activity.FeedDetailListActivity;
import com.android.ignite.feed.bo.Feed;
import com.android.ignite.feed.bo.FeedCommentImage;
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.login.server.LoginServer;
import com.android.ignite.npi.blureffect.Blur;
import com.android.ignite.profile.bo.ProfileImage;
import com.android.ignite.user.bo.User;
import com.android.ignite.user.server.UserServer;
import com.android.ignite.util.BitmapUtil;
import com.android.ignite.util.Config;
import com.android.ignite.util.ConfigUtil;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;
import com.android.ignite.util.ViewHolder;
import com.squareup.picasso.Callback;
import com.umeng.analytics.MobclickAgent;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Most fields are view references set once in findViews or built in initViewPager. The user field
 * is written on an AsyncTask worker thread in the USER_INFO case and read on the UI thread only
 * after that task posts back.
 */
@SuppressLint("NewApi")
public class FollowProfileActivity extends BaseActivity {
	
	/**
	 * Intent extra key for the profile owner's uid. When the extra is missing, doCreate reads -1
	 * and every server call receives -1.
	 */
	public static final String U_ID = "U_ID";

	/**
	 * Full timestamp pattern that isExpire uses to parse each course's time_to. Text that fails to
	 * parse makes isExpire return false.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


	public static final String AVATAR = "AVATAR";

	public static final String NICKNAME = "NICKNAME";

	/**
	 * Int intent extra that picks the first coach tab in initViewPager (2 opens courses, 3 opens
	 * coach info, anything else opens photos). A value of 1 makes the chat button close this
	 * screen instead of opening a chat.
	 */
	public static final String FROM = "FROM";

	/**
	 * What-codes handled in handleMessage. Follow and unfollow use the raw literals 30033 and
	 * 40044 in the same switch, so new codes must not collide with any of these.
	 */
	private static final int USER_INFO = 20011;

	private static final int USER_COUNTER = 20022;

	/**
	 * Downloads up to 100 feeds, then reposts them to LOAD_FEED_IMAGES as msg.obj for flattening
	 * into the photo grid.
	 */
	private static final int DOWNLOAD_FEEDS = 50055;

	private static final int LOAD_FEED_IMAGES = 60066;

    /**
     * Lives inside the coach info page and stays null until initCoachInfo binds it.
     * getCommentData's callback returns early while it is still null.
     */
    private View hasCommentLayout;
	
	private LinearLayout commentLayout;
	
	private View lookAllCommentLayout;
	
	private TextView commentsView;
	
    /**
     * The five rating stars on the coach info page, bound in initCoachInfo and painted by
     * initStarView.
     */
    private TextView star1View;

    private TextView star2View;

    private TextView star3View;

    private TextView star4View;

    private TextView star5View;
    
	/**
	 * Header container whose background receives the blurred avatar bitmap.
	 */
	private View flImageLayout;

	/**
	 * Serves as PullToZoomView's scale target and as the Picasso target for the small avatar
	 * download. It is made invisible once the blurred copy has become flImageLayout's background.
	 */
	private ImageView blurImg;

    private ImageView photoImg;

	/**
	 * One of two copies of the same tab strip. setCurrentView styles both copies identically, so
	 * whichever one is visible shows the same selection.
	 */
	private LinearLayout profileTitleLayout;
	
	private LinearLayout profileTitleEmptyLayout;
	
	private View coachLayout;
	
	private View photoLayout;
	
	private View yueCourseLayout;
	
	private View emptyCoachLayout;
	
	private View emptyPhotoLayout;
	
	private View emptyYueCourseLayout;
	
    private TextView titleTv;

    private TextView nameView;

    private TextView signatureView;

    private ImageView sexImg;

    /**
     * Null until LoginServer.getUserInfo succeeds. Every USER_INFO run replaces it, so a follow
     * change is picked up from the refreshed object.
     */
    private User user;

    private TextView guanzhuTv;

    private TextView fensiTv;

    private TextView ageTv;

    private TextView xingzuoTv;

    private TextView weightTv;

    private View imageEmptyViews;

    private ViewPager viewPager;

    /**
     * The pager's pages: three for a coach, one otherwise. It is null until initViewPager runs, so
     * setCurrentView and ViewPagerAdapter must not be used before the first user load.
     */
    private View[] views;

    /**
     * Per-tab underline views, indexed like titleViews. There are three for a coach and two
     * otherwise, which is always at least views.length, so setCurrentView's loop stays in range.
     */
    private View[] dividerViews;
    
    private TextView[] titleViews;

    private View[] emptyDividerViews;
    
    private TextView[] emptyTitleViews;

    private ProfileActivityAdapter feedImagesAdapter;
	
	private ImageView careStateImg;
	
	private RelativeLayout careLayout;
	
	private View authImgView;

	private TextView careStateTv;

	private RelativeLayout rel_chat;

	private TextView edit_info;

    private View rootLayout;

    private View divider;

    /**
     * from comes from the FROM extra (default 0). uid is the profile owner, compared with
     * Session.getUid() to detect the viewer's own profile.
     */
    private int from = 0, uid;

    private View topbar, backTv;

    private int normalColor, selectColor, unFollowColor, followColor;

    private LayoutInflater inflater;
	
	private View topTitleLayout;
	
    private CourseListAdapter courseAdapters;
	
	private ListView courseListView;
	
	private View emptyViews;

	/**
	 * Width is the screen width. Height is the follow_img_height dimension, which is also the
	 * scroll offset at which the top bar turns opaque.
	 */
	private int blurImgWidth, blurImgHeight;

	private PullToZoomView scrollView;

    private ScrollGridView imagesGridView;
 
    /**
     * Flattened list with one entry per image across all downloaded feeds. It is cleared and
     * refilled on each LOAD_FEED_IMAGES, and the grid adapter reads it live through getList.
     */
    private ArrayList<ProfileImage> feedImagesList = new ArrayList<ProfileImage>();

    /**
     * Accumulates course pages in arrival order. setCurrentView checks that it is non-empty so
     * that returning to the course tab does not refetch.
     */
    private ArrayList<CourseEntity> courseList = new ArrayList<CourseListEntity.CourseEntity>();

    /**
     * Friends count from the last counter load, passed as SIZE when the fans list is opened.
     */
    private int friendsCount;	

    /**
     * "Load more" footer. getCourseData adds it only when a full page of 20 arrives and removes it
     * once a shorter or empty page shows the end.
     */
    private TextView courseFooterView;
    
    private ArrayList<TextView> stars = new ArrayList<TextView>();
    
    /**
     * Date-only pattern that getCourseData uses to truncate now to today, so the coach query
     * window is whole days.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * Makes the pager and coach section build only on the first successful user load; later
	 * USER_INFO runs only repaint the header.
	 */
	private boolean firstLoad = false;

	/**
	 * Set in onDestroy. getCourseData's onFinish checks it before touching the course page's
	 * progress bar.
	 */
	private boolean isFinish = false;
	
	/**
	 * Course page number sent to the server, starting at 1. Each footer click increments it before
	 * fetching.
	 */
	private int curPage = 1;

	/**
	 * Ensures at most one "ended courses" divider row is ever inserted, even across later pages.
	 */
	boolean isAddCourseEndFlag = false;

    /**
     * setEvents attaches listeners to views that findViews looks up, so findViews must come first.
     * courseFooterView and the blur sizes are ready before any network result can arrive. The two
     * queued loads run concurrently, and their results may land in either order.
     */
    @Override
    protected void doCreate(Bundle savedInstanceState) {

        // Analytics event via MobclickAgent, recorded each time this screen is created.
        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_user_profile");

        setContentView(R.layout.layout_fav_profile);

        // Screen metrics give the header width used to size the blur download, e.g. 1080 px wide
        // gives a 216 px wide request in initAvatarView.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        courseFooterView = (TextView)LayoutInflater.from(this).inflate(R.layout.profile_course_footer, null);

        blurImgWidth = dm.widthPixels;
        blurImgHeight = (int) getResources().getDimension(R.dimen.follow_img_height);

        from = getIntent().getIntExtra(FROM, 0);

        uid = getIntent().getIntExtra(U_ID, -1);

        unFollowColor = getResources().getColor(R.color.orange);
        followColor = getResources().getColor(R.color.light_gray);
        selectColor = getResources().getColor(R.color.orange);
        normalColor = getResources().getColor(R.color.darkgray);

        inflater = LayoutInflater.from(this);

        findViews();
        setEvents();

        // USER_INFO queues another USER_COUNTER when it succeeds, so the counts are fetched twice
        // on open.
        baseHandler.sendEmptyMessage(USER_COUNTER);
        baseHandler.sendEmptyMessage(USER_INFO);

    }

    /**
     * Looks up the screen's views without filling them. Data is bound later by initUserInfo and
     * initViewPager.
     */
    private void findViews() {
        flImageLayout = findViewById(R.id.fl_image);

        blurImg = (ImageView) findViewById(R.id.blurImg);
        photoImg = (ImageView) findViewById(R.id.photoImg);
        authImgView = findViewById(R.id.authImg);
        careStateImg = (ImageView) findViewById(R.id.careStateImg);
        sexImg = (ImageView) findViewById(R.id.sexImg);
        titleTv = (TextView) findViewById(R.id.titleTv);

        guanzhuTv = (TextView) findViewById(R.id.guanzhuTv);
        View guanzhuTvLayout = findViewById(R.id.guanzhuTv_layout);
        guanzhuTvLayout.setOnClickListener(this);
        
        fensiTv = (TextView) findViewById(R.id.fensiTv);
        View fensiTvLayout = findViewById(R.id.fensiTv_layout);
        fensiTvLayout.setOnClickListener(this);

        ageTv = (TextView) findViewById(R.id.ageTv);
        xingzuoTv = (TextView) findViewById(R.id.xingzuoTv);
        weightTv = (TextView) findViewById(R.id.weightTv);

        careStateTv = (TextView) findViewById(R.id.careStateTv);
        
        edit_info = (TextView) findViewById(R.id.edit_info);

        careLayout = (RelativeLayout) findViewById(R.id.careLayout);
        rootLayout = findViewById(R.id.rootLayout);
        // The profile body stays hidden until initUserInfo has a non-null user to show.
        rootLayout.setVisibility(View.GONE);
        
        divider = findViewById(R.id.divider);

        scrollView = (PullToZoomView) findViewById(R.id.scrollView);

        rel_chat = (RelativeLayout) findViewById(R.id.rel_chat);

        // blurImg is the view that PullToZoomView scales when the content is pulled down.
        scrollView.setScaleLayoutView(blurImg);

        nameView = (TextView) findViewById(R.id.name);
        signatureView = (TextView) findViewById(R.id.signature);


        topbar = findViewById(R.id.top_bar);
        backTv = findViewById(R.id.backTv);


        viewPager = (ViewPager) findViewById(R.id.viewPager);
        
		profileTitleEmptyLayout = (LinearLayout) findViewById(R.id.profileTitleEmptyLayout);
		profileTitleLayout = (LinearLayout) findViewById(R.id.profileTitleLayout);
		
		// Both title strips contain views with the same ids, so each lookup is scoped to its own
		// parent layout; an activity-wide lookup would find only one of each pair.
		coachLayout = profileTitleLayout.findViewById(R.id.coachLayout);
		photoLayout = profileTitleLayout.findViewById(R.id.photoLayout);
		yueCourseLayout = profileTitleLayout.findViewById(R.id.yueCourseLayout);
		
		emptyCoachLayout = profileTitleEmptyLayout.findViewById(R.id.coachLayout);
		emptyPhotoLayout = profileTitleEmptyLayout.findViewById(R.id.photoLayout);
		emptyYueCourseLayout = profileTitleEmptyLayout.findViewById(R.id.yueCourseLayout);
		
		topTitleLayout = findViewById(R.id.topTitleLayout);
    }

    /**
     * Every click listener here is the activity itself, so all taps route to onClick, which
     * dispatches on the view id.
     */
    private void setEvents() {
        findViewById(R.id.backLayout).setOnClickListener(this);

        photoImg.setOnClickListener(this);

        guanzhuTv.setOnClickListener(this);

        fensiTv.setOnClickListener(this);
        
        coachLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        yueCourseLayout.setOnClickListener(this);
        
        emptyCoachLayout.setOnClickListener(this);
        emptyPhotoLayout.setOnClickListener(this);
        emptyYueCourseLayout.setOnClickListener(this);
        
		    // top is the scroll offset. Past the header height the bar turns white with a dark
		    // back icon and shows the title; at or below it the bar is transparent with a white
		    // icon. For example, with blurImgHeight 600, top 601 shows the title.
		    scrollView.setOnScrollListener(new CalorieScrollView.ScrollListener() {
			
			@Override
			public void onScroll(int top) {

				if (top > blurImgHeight) {
					topbar.setBackgroundColor(getResources().getColor(R.color.white));
					backTv.setBackgroundResource(R.drawable.ic_navgation_back_normal);
					titleTv.setTextColor(getResources().getColor(R.color.title_color));
					titleTv.setVisibility(View.VISIBLE);
				} else {
					topbar.setBackgroundColor(0);
					backTv.setBackgroundResource(R.drawable.ic_navgation_back_white_normal);
					titleTv.setTextColor(Color.WHITE);
					titleTv.setVisibility(View.INVISIBLE);
				}
				
				// Once the content has scrolled past the top of the empty title strip,
				// topTitleLayout is shown; scrolling back above that point hides it again.
				if (top > profileTitleEmptyLayout.getTop()) {
					topTitleLayout.setVisibility(View.VISIBLE);
				} else {
					topTitleLayout.setVisibility(View.GONE);
				}
				
			}
		});
		// Each page swipe restyles both tab strips and may start that page's first data load
		// through setCurrentView.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				setCurrentView(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
    }
    
	/**
	 * Underlines and colours the selected tab in both strips and loads the page's data on first
	 * selection. Indices at or beyond views.length are ignored, and only the first views.length
	 * tabs are styled.
	 */
	private void setCurrentView(int index) {
		
		if (index < views.length) {
			for (int i = 0; i < views.length; i++) {
				if (index == i) {
	    			dividerViews[i].setVisibility(View.VISIBLE);
	    			titleViews[i].setTextColor(selectColor);
					
					emptyDividerViews[i].setVisibility(View.VISIBLE);
					emptyTitleViews[i].setTextColor(selectColor);
				} else {
					dividerViews[i].setVisibility(View.GONE);
					titleViews[i].setTextColor(normalColor);
					
					emptyDividerViews[i].setVisibility(View.GONE);
					emptyTitleViews[i].setTextColor(normalColor);
				}
			}
			
			// With a single page, the lone tab is drawn unselected, undoing the highlight the loop
			// just applied.
			if (views.length == 1) {
    			dividerViews[0].setVisibility(View.GONE);
    			titleViews[0].setTextColor(normalColor);
				
				emptyDividerViews[0].setVisibility(View.GONE);
				emptyTitleViews[0].setTextColor(normalColor);
			}
			
			// Coach page order is 0 coach info, 1 courses, 2 photos. For anyone else, page 0 is
			// the photo grid.
			if (user != null && user.is_coach == 1) {
				switch (index) {
	    		case 0:					
	    			break;
	    		case 1:
	    			
					// Fetches only while the list is empty, so reselecting the tab reuses the
					// loaded courses. A page that came back empty is requested again on the next
					// selection.
					if (courseList.size() <= 0) {
						getCourseData();
					}
					
	    			break;
	    		case 2:
	    			
					if (feedImagesList.size() <= 0) {
						baseHandler.obtainMessage(DOWNLOAD_FEEDS).sendToTarget();
					}
	    			
	    			break;
	    		}
			} else {
				switch (index) {
	    		case 0:
	    			
					if (feedImagesList.size() <= 0) {
						baseHandler.obtainMessage(DOWNLOAD_FEEDS).sendToTarget();
					}
					
	    			break;
	    		case 1:
	    			
					if (courseList.size() <= 0) {
						getCourseData();
					}

	    			break;
	    		}
			}
			
		}
	}
	

	/**
	 * Another screen signals a follow change by putting FOLLOW_CHANGE into the cache. removeCache
	 * consumes the flag, so each change triggers exactly one reload of counts and user info.
	 */
	@Override
	protected void doRestart() {
		super.doRestart();
		if (Config.removeCache("FOLLOW_CHANGE") != null) {
			baseHandler.sendEmptyMessage(USER_COUNTER);
			baseHandler.sendEmptyMessage(USER_INFO);
		}
	}
	
	/**
	 * Each network case starts an AsyncTask. doInBackground packs either the payload or an error
	 * text into a Result, and onPostExecute acts on it on the UI thread.
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case USER_INFO:

			// Message 1111 goes to the shared handler before the request, and 2223 is sent first
			// thing in onPostExecute, bracketing the load.
			baseHandler.sendEmptyMessage(1111);

			new AsyncTask<Integer, Void, com.android.ignite.register.bo.Result>() {

				@Override
				protected com.android.ignite.register.bo.Result doInBackground(
						Integer... params) {
					int uid = params[0];
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						// Assigns the field from the worker thread. UI methods read it only after
						// onPostExecute, which runs after this returns.
						user = LoginServer.getUserInfo(uid);
						result.setResult(user);
					} catch (Exception e) {
						result.setSuccess(false);

						// The show flag from an APPException decides whether the error text is
						// posted as message 3333. Other exceptions keep Result's default flag.
						if (e instanceof APPException) {
							result.setShow(((APPException) e).isShow());
						}

						// Network I/O failures get a generic "operation failed: network" text.
						// Other errors have their message mapped through TextViewUtil.
						if (e instanceof IOException) {
							String net_exception = FollowProfileActivity.this
									.getString(R.string.net_exception);
							String message_text = FollowProfileActivity.this
									.getString(R.string.operate_fail,
											net_exception);
							result.setResult(message_text);

						} else {
							String message_text = TextViewUtil.getString(
									FollowProfileActivity.this
											.getBaseContext(), e.getMessage());
							result.setResult(message_text);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(
						com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);

					baseHandler.sendEmptyMessage(2223);

					// On success the header is rebuilt and counts are requeued. On failure the
					// screen stays hidden unless it was already shown by an earlier load.
					if (result.isSuccess()) {
						initUserInfo();
						baseHandler.sendEmptyMessage(USER_COUNTER);
					} else {
						if (result.isShow()) {
							String text = (String) result.getResult();
							baseHandler.obtainMessage(3333,
									text).sendToTarget();
						}
					}
				}

			}.execute(uid);

			break;

		// unfollow
		case 40044:
			// onPreExecute sets the button text to add_follow before the request finishes. On
			// success both loads rerun, and initUserInfo repaints the button from the server's
			// follow_status. Unlike follow, every failure here is posted as message 3333 without a
			// show check.
			new AsyncTask<Integer, Void, com.android.ignite.register.bo.Result>() {

				protected void onPreExecute() {
					super.onPreExecute();
					careStateTv.setText(R.string.add_follow);
				};

				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Integer... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						UserServer.friendshipsDestory(params[0]);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							String net_exception = getString(R.string.net_exception);
							String message_text = getString(R.string.operate_fail, net_exception);
							result.setResult(message_text);
						} else {
							String message_text = TextViewUtil.getString(getBaseContext(), e.getMessage());
							result.setResult(message_text);
						}
						e.printStackTrace();
					}

					return result;
				}

				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						baseHandler.sendEmptyMessage(USER_COUNTER);
						baseHandler.sendEmptyMessage(USER_INFO);
					} else {
						String text = (String) result.getResult();
						baseHandler.obtainMessage(3333, text).sendToTarget();
					}
				}
			}.execute(uid);

			break;

		// follow
		case 30033:
			// No visual change before the request. The button repaints only after a successful
			// call requeues USER_INFO. A failure is shown only when the exception's show flag asks
			// for it.
			new AsyncTask<Integer, Void, com.android.ignite.register.bo.Result>() {

				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Integer... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {

						UserServer.friendshipsCreate(params[0]);
					} catch (Exception e) {
						result.setSuccess(false);

						if (e instanceof APPException) {
							result.setShow(((APPException) e).isShow());
						}

						if (e instanceof IOException) {
							String message_text = FollowProfileActivity.this.getString(
									R.string.operate_fail,
									FollowProfileActivity.this
											.getString(R.string.net_exception));
							result.setResult(message_text);

						} else {
							String message_text = TextViewUtil.getString(
									FollowProfileActivity.this.getBaseContext(),
									e.getMessage());
							result.setResult(message_text);
						}
						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						baseHandler.sendEmptyMessage(USER_COUNTER);
						baseHandler.sendEmptyMessage(USER_INFO);
					} else {
						if (result.isShow()) {
							String text = (String) result.getResult();
							baseHandler.obtainMessage(3333, text).sendToTarget();
						}
					}
				}

			}.execute(uid);

			break;
		
		case USER_COUNTER:

			// Fetches the counter pair for uid. Failures are dropped silently, leaving the
			// previous counts on screen.
			new AsyncTask<Integer, Void, com.android.ignite.register.bo.Result>() {

				@Override
				protected com.android.ignite.register.bo.Result doInBackground(
						Integer... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						int uid = params[0];
						result.setResult(UserServer.getUserCounter(uid));
					} catch (Exception e) {
						result.setSuccess(false);

						if (e instanceof IOException) {
							result.setResult(FollowProfileActivity.this.getString(
											R.string.operate_fail,
											FollowProfileActivity.this
													.getString(R.string.net_exception)));
						} else {
							result.setResult(TextViewUtil.getString(
									FollowProfileActivity.this.getBaseContext(),
									e.getMessage()));
						}

						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(
						com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);

					if (result.isSuccess()) {
						// The payload is read as an int array: entry 0 goes to initUserCount as
						// the friends count, entry 1 as the followers count.
						int[] value = (int[]) result.getResult();
						initUserCount(value[0], value[1]);

					}
				}

			}.execute(uid);

			break;

		case DOWNLOAD_FEEDS:
			// Arguments are (count, cursor, uid) = (100, 0, uid), so only the first 100 feeds from
			// cursor 0 are ever fetched; there is no paging.
			new AsyncTask<Integer, Void, com.android.ignite.register.bo.Result>() {

				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Integer... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();

					try {
						int count = params[0];
						int cursor = params[1];
						int uid = params[2];
						result.setResult(FeedServer.downloadUserFeed2(uid, count, cursor));
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));

						} else {
							result.setResult(TextViewUtil.getString(getBaseContext(),e.getMessage()));
						}
						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					if (result.isSuccess()) {
						// The feed list travels as msg.obj. On failure nothing is posted and the
						// photo page stays as it was.
						baseHandler.obtainMessage(LOAD_FEED_IMAGES, uid, 250, result.getResult()).sendToTarget();
					}
				}

			}.execute(100, 0, uid);

			break;

		// Flattens feeds into one ProfileImage per image URL, each keeping its feed id so a tap
		// opens that feed. For example, two feeds with 3 and 1 images produce 4 grid entries.
		case LOAD_FEED_IMAGES:

			// Clearing first keeps repeated loads from duplicating images in the grid.
			feedImagesList.clear();
			ArrayList<Feed> list = (ArrayList<Feed>) msg.obj;
			for (Feed feed : list) {
				int feed_id = feed.getFeed_id();
				ArrayList<FeedCommentImage> images = feed.getFeedCommentImages();
				for (FeedCommentImage feedcommentimage : images) {
					JSONArray image_array = feedcommentimage.getImages();
					// Comment image groups without an image array add nothing.
					if (image_array != null) {
						int size = image_array.length();
						for (int i = 0; i < size; i++) {
							ProfileImage profileimage = new ProfileImage(feed_id, image_array.optString(i));
							feedImagesList.add(profileimage);
						}
					}
				}
			}

			initImagesGridView();

			// After the grid is filled, focus is moved onto the avatar rather than left with the
			// new grid content.
			photoImg.setFocusable(true);
			photoImg.setFocusableInTouchMode(true);
			photoImg.requestFocus();

			break;
		}

	}

	/**
	 * The string extra "from" is separate from the int FROM extra. The value "notify" records an
	 * analytics event and changes the back behaviour in onBack.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		String from = getIntent().getStringExtra("from");
		if (!TextUtils.isEmpty(from) && from.equals("notify")) {
			MobclickAgent.onEvent(this, "push_open_profile");
		}

	}

    /**
     * Repaints the header from the current user on every successful USER_INFO, which is how follow
     * changes show up. With a null user nothing happens and the body stays hidden.
     */
    private void initUserInfo() {

        if (user == null) {
            return;
        }

        rootLayout.setVisibility(View.VISIBLE);

        initZodiacView();
		
        if (!TextUtils.isEmpty(user.getAvatar())) {
            initAvatarView(photoImg, user.getAvatar());
		}

		if (!TextUtils.isEmpty(user.getNickname())) {
			titleTv.setText(user.getNickname());
        }
		
		if (user.is_coach == 1) {
			authImgView.setVisibility(View.VISIBLE);
		} else {
			authImgView.setVisibility(View.GONE);
		}

        // The follow button gets its listener before the own-profile check may hide it. A hidden
        // view cannot be tapped, so the listener matters only for other users.
        careLayout.setOnClickListener(this);
        // On the viewer's own profile, follow and chat are hidden and the edit link is shown. The
        // weight and divider are hidden in both cases.
        if (uid == Session.getUid()) {
            careLayout.setVisibility(View.GONE);
            rel_chat.setVisibility(View.GONE);
            edit_info.setVisibility(View.VISIBLE);

            weightTv.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

        } else {
            rel_chat.setOnClickListener(this);
            careLayout.setVisibility(View.VISIBLE);
            edit_info.setVisibility(View.GONE);
            weightTv.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        int follow_status = user.getFollow_status();
        // [红色]+加关注
        //[白色]已关注
        //[白色]互相关注
        if (follow_status == 0 || follow_status == 2) {
            careStateTv.setText(R.string.add_follow);
            careStateImg.setBackgroundResource(R.drawable.add_follow);
            careStateTv.setTextColor(unFollowColor);
            careLayout.setBackgroundResource(R.drawable.round_corner_orange_selector);
        } else if (follow_status == 1) {
            careStateTv.setText(R.string.followed);
            careStateImg.setBackgroundResource(R.drawable.followed);
            careStateTv.setTextColor(followColor);
            careLayout.setBackgroundResource(R.drawable.round_corner_white_selector);
        } else {
            careStateTv.setText(R.string.followed);
            careStateImg.setBackgroundResource(R.drawable.follow_eatch_other);
            careStateTv.setTextColor(followColor);
            careLayout.setBackgroundResource(R.drawable.round_corner_white_selector);
        }

        // Runs only once, so later refreshes after follow or unfollow keep the existing pages and
        // their loaded data instead of rebuilding the pager.
        if (!firstLoad) {
            initViewPager();
			
			initCoachInfo();
			
			firstLoad = true;
        }

		
    }
	
	/**
	 * Fills the coach info page, which exists only when initViewPager built the coach layout, so
	 * it must run after initViewPager. The comment request starts before its views are bound; its
	 * callback checks hasCommentLayout before using them.
	 */
	private void initCoachInfo() {
		if (user == null) {
			return;
		}
		if (user.is_coach == 1) {
			getCommentData();
			
			commentsView = (TextView)views[0].findViewById(R.id.comments);
			commentLayout = (LinearLayout)views[0].findViewById(R.id.commentLayout);
			lookAllCommentLayout = views[0].findViewById(R.id.lookAllCommentLayout);
			lookAllCommentLayout.setOnClickListener(this);
			hasCommentLayout = views[0].findViewById(R.id.hasCommentLayout);
			// The comment block stays hidden until getCommentData receives at least one comment.
			hasCommentLayout.setVisibility(View.GONE);
			
		    this.star1View = (TextView)views[0].findViewById(R.id.star1);
		    this.star2View = (TextView)views[0].findViewById(R.id.star2);
		    this.star3View = (TextView)views[0].findViewById(R.id.star3);
		    this.star4View = (TextView)views[0].findViewById(R.id.star4);
		    this.star5View = (TextView)views[0].findViewById(R.id.star5);
		    stars.add(star1View);
		    stars.add(star2View);
		    stars.add(star3View);
		    stars.add(star4View);
		    stars.add(star5View);
			
			NoScrollGridView tagGridView = (NoScrollGridView)ViewHolder.get(views[0], R.id.tagGridView);
			TextView coachInfoTv = (TextView) ViewHolder.get(views[0], R.id.coachInfoTv);
			// Tags that are null or empty hide the tag grid instead of showing an empty adapter.
			if (user.coach_info.tags == null || user.coach_info.tags.size() <= 0) {
				tagGridView.setVisibility(View.GONE);
			} else {
				tagGridView.setVisibility(View.VISIBLE);
				CoachTagGridAdapter tagGridAdapter = new CoachTagGridAdapter(this, user.coach_info.tags);
				tagGridView.setAdapter(tagGridAdapter);
			}
			
			if (TextUtils.isEmpty(user.coach_info.intro)) {
				coachInfoTv.setVisibility(View.GONE);
			} else {
				coachInfoTv.setVisibility(View.VISIBLE);
				coachInfoTv.setText(user.coach_info.intro);
			}
			
			// The coach score arrives as text and is parsed to a double for the star row.
			initStarView(Double.parseDouble(user.coach_info.score));
		}
	}
	
	/**
	 * The score label is shown only for a positive score, with one decimal place, e.g. 3.0 becomes
	 * "3.0" inside score_argument. Zero or a negative score leaves the label empty.
	 */
	private void initStarView(double score) {
		
		TextView scoreView = (TextView)views[0].findViewById(R.id.score);
		
		if (score > 0) 
		{
	        DecimalFormat format = new DecimalFormat("##0.0");
	        String score_text = getString(R.string.score_argument, format.format(score));
	        scoreView.setText(score_text);
		}
		else {
			scoreView.setText("");
		}
		
        int r_normal = R.drawable.ic_star_normal;
        int r_highhighted =  R.drawable.ic_star_highhighted;
        int r_highhighted2 =  R.drawable.ic_star_highhighted2;
        // Bucketed by whole part: each whole point gives a full star, a remainder of at least 0.5
        // gives a half star in the next slot, and the rest stay empty. For example, 3.7 takes the
        // score < 4 branch: stars 1 to 3 are full, star 4 is half because 3.7 ≥ 3.5, and star 5 is
        // empty. Scores of 5 or more fill all five.
        if (score < 1) {
            if (score < 0.5) {
                star1View.setBackgroundResource(r_normal);
            } else {
                // half
                star1View.setBackgroundResource(r_highhighted2);
            }
            star2View.setBackgroundResource(r_normal);
            star3View.setBackgroundResource(r_normal);
            star4View.setBackgroundResource(r_normal);
            star5View.setBackgroundResource(r_normal);
        } else if (score < 2) {
            star1View.setBackgroundResource(r_highhighted);

            if (score < 1.5) {
                star2View.setBackgroundResource(r_normal);
            } else {
                star2View.setBackgroundResource(r_highhighted2);
            }
            star3View.setBackgroundResource(r_normal);
            star4View.setBackgroundResource(r_normal);
            star5View.setBackgroundResource(r_normal);
        } else if (score < 3) {
            star1View.setBackgroundResource(r_highhighted);
            star2View.setBackgroundResource(r_highhighted);

            if (score < 2.5) {
                star3View.setBackgroundResource(r_normal);
            } else {
                star3View.setBackgroundResource(r_highhighted2);
            }
            star4View.setBackgroundResource(r_normal);
            star5View.setBackgroundResource(r_normal);

        } else if (score < 4) {
            star1View.setBackgroundResource(r_highhighted);
            star2View.setBackgroundResource(r_highhighted);
            star3View.setBackgroundResource(r_highhighted);
            if (score < 3.5) {
                star4View.setBackgroundResource(r_normal);
            } else {
                star4View.setBackgroundResource(r_highhighted2);
            }
            star5View.setBackgroundResource(r_normal);

        } else if (score < 5) {
            star1View.setBackgroundResource(r_highhighted);
            star2View.setBackgroundResource(r_highhighted);
            star3View.setBackgroundResource(r_highhighted);
            star4View.setBackgroundResource(r_highhighted);

            if (score < 4.5) {
                star5View.setBackgroundResource(r_normal);
            } else {
                star5View.setBackgroundResource(r_highhighted2);
            }
        } else {
        	star1View.setBackgroundResource(r_highhighted);
        	star2View.setBackgroundResource(r_highhighted);
            star3View.setBackgroundResource(r_highhighted);
            star4View.setBackgroundResource(r_highhighted);
            star5View.setBackgroundResource(r_highhighted);
        }
	}
	
	

    /**
     * Builds the pages and tab arrays, and requires a non-null user. A coach gets coach info,
     * course list and photo grid. Anyone else gets only the photo grid, with the middle tab hidden
     * and a flag view shown in both strips.
     */
    private void initViewPager() {
		if (user.is_coach == 1) {
			coachLayout.setVisibility(View.VISIBLE);
			emptyCoachLayout.setVisibility(View.VISIBLE);
			
			// Pages are inflated out of order, but the array index alone fixes their pager
			// position: 0 info, 1 courses, 2 photos.
			views = new View[3];
			views[0] = inflater.inflate(R.layout.layout_coach_info, null);
			views[2] = inflater.inflate(R.layout.scroll_gridview, null);
			views[1] = inflater.inflate(R.layout.layout_profile_list, null);
			
			courseListView = (ListView) ViewHolder.get(views[1], R.id.listView);
			emptyViews = ViewHolder.get(views[1], R.id.emptyLayout);
			
			imagesGridView = (ScrollGridView) views[2].findViewById(R.id.grid_view);
			imageEmptyViews = ViewHolder.get(views[2], R.id.emptyLayout);
			
	        dividerViews = new View[3];
	        dividerViews[0] = profileTitleLayout.findViewById(R.id.coachDivider);
	        dividerViews[1] = profileTitleLayout.findViewById(R.id.photoDivider);
	        dividerViews[2] = profileTitleLayout.findViewById(R.id.yueCourseDivider);
	        
	        titleViews = new TextView[3];
	        titleViews[0] = (TextView) profileTitleLayout.findViewById(R.id.coachTv);
	        titleViews[1] = (TextView) profileTitleLayout.findViewById(R.id.photoTv);
	        titleViews[2] = (TextView) profileTitleLayout.findViewById(R.id.yueCourseTv);
	        // Coach tabs 1 and 2 are relabelled so the strip text matches the pager order, which
	        // differs from the layout's default titles.
	        titleViews[1].setText("TA的课程");
	        titleViews[2].setText("相册");
	        
	        emptyDividerViews = new View[3];
	        emptyDividerViews[0] = profileTitleEmptyLayout.findViewById(R.id.coachDivider);
	        emptyDividerViews[1] = profileTitleEmptyLayout.findViewById(R.id.photoDivider);
	        emptyDividerViews[2] = profileTitleEmptyLayout.findViewById(R.id.yueCourseDivider);
	        
	        emptyTitleViews = new TextView[3];
	        emptyTitleViews[0] = (TextView) profileTitleEmptyLayout.findViewById(R.id.coachTv);
	        emptyTitleViews[1] = (TextView) profileTitleEmptyLayout.findViewById(R.id.photoTv);
	        emptyTitleViews[2] = (TextView) profileTitleEmptyLayout.findViewById(R.id.yueCourseTv);
	        emptyTitleViews[1].setText("TA的课程");
	        emptyTitleViews[2].setText("相册");
	       
	        
	        // Reads the CourseEntity stored in the row's tag under R.id.position and opens its
	        // detail page by course_class_id. Divider rows are disabled in CourseAdapter, so they
	        // cannot reach this handler.
	        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Object tag = view.getTag(R.id.position);
	                CourseEntity entity = (CourseEntity) tag;
	                Intent intent = new Intent(context, CourseDetailActivity.class);
	                intent.putExtra("ID", entity.course_class_id);
	                startActivity(intent);
				}
			});
	        
	        // Shows the loading text, moves to the next page and fetches it. getCourseData's
	        // onFinish resets the footer text whether the call succeeded or failed.
	        courseFooterView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					courseFooterView.setText("正在加载中...");
					curPage++;
					getCourseData();
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the hidden tab's space in both strips.
			photoLayout.setVisibility(View.INVISIBLE);
			emptyPhotoLayout.setVisibility(View.INVISIBLE);
			
			views = new View[1];
			views[0] = inflater.inflate(R.layout.scroll_gridview, null);
			imagesGridView = (ScrollGridView) views[0].findViewById(R.id.grid_view);
			imageEmptyViews = ViewHolder.get(views[0], R.id.emptyLayout);
			
	        // Two tab slots exist for a single page. setCurrentView touches only index 0, and both
	        // underlines start hidden.
	        dividerViews = new View[2];
	        dividerViews[0] = profileTitleLayout.findViewById(R.id.coachDivider);
	        dividerViews[1] = profileTitleLayout.findViewById(R.id.yueCourseDivider);
	        
	        titleViews = new TextView[2];
	        titleViews[0] = (TextView) profileTitleLayout.findViewById(R.id.coachTv);
	        titleViews[1] = (TextView) profileTitleLayout.findViewById(R.id.yueCourseTv);
	        titleViews[0].setText("相册墙    ");
	        titleViews[1].setText("约过的课程");
	        dividerViews[0].setVisibility(View.GONE);
	        dividerViews[1].setVisibility(View.GONE);
	        titleViews[1].setVisibility(View.GONE);
	        profileTitleLayout.findViewById(R.id.flagView).setVisibility(View.VISIBLE);
	        
	        emptyDividerViews = new View[2];
	        emptyDividerViews[0] = profileTitleEmptyLayout.findViewById(R.id.coachDivider);
	        emptyDividerViews[1] = profileTitleEmptyLayout.findViewById(R.id.yueCourseDivider);
	        
	        emptyTitleViews = new TextView[2];
	        emptyTitleViews[0] = (TextView) profileTitleEmptyLayout.findViewById(R.id.coachTv);
	        emptyTitleViews[1] = (TextView) profileTitleEmptyLayout.findViewById(R.id.yueCourseTv);
	        emptyTitleViews[0].setText("相册墙    ");
	        emptyTitleViews[1].setText("约过的课程");
	        emptyDividerViews[0].setVisibility(View.GONE);
	        emptyDividerViews[1].setVisibility(View.GONE);
	        emptyTitleViews[1].setVisibility(View.GONE);
	        profileTitleEmptyLayout.findViewById(R.id.flagView).setVisibility(View.VISIBLE);
		}

        // init adapters
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
		
		// Picks the starting tab. A coach opens courses when FROM is 2, coach info when it is 3,
		// and photos otherwise; anyone else opens page 0. setCurrentView is called directly
		// because selecting page 0, the pager's current item after setAdapter, fires no
		// page-change callback, yet the tab still needs styling and its first load.
		if (user.is_coach == 1) {
			if (from == 2) {
				viewPager.setCurrentItem(1);
				setCurrentView(1);
			} else if (from == 3){
				viewPager.setCurrentItem(0);
				setCurrentView(0);
			} else {
				viewPager.setCurrentItem(2);
				setCurrentView(2);
			}
		} else {
			viewPager.setCurrentItem(0);
			setCurrentView(0);
		}
    }
    
    /**
     * Runs on each LOAD_FEED_IMAGES and installs a fresh click listener and adapter each time. It
     * does nothing until initViewPager has created the grid.
     */
    private void initImagesGridView() {
    	
        if (imagesGridView != null) {
        	imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				// The tapped cell's tag is read as its ProfileImage, and the feed id it
    				// carries selects the feed detail page.
    				ProfileImage profileImage = (ProfileImage) view.getTag();
    				Intent intent = new Intent(context, FeedDetailListActivity.class);
    				int feed_id = profileImage.getFeed_id();
	                intent.putExtra("FEED_ID", feed_id);
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(intent);
				}
			});
	        
	        // The adapter reads feedImagesList through getList, so it sees exactly the list
	        // LOAD_FEED_IMAGES just filled.
	        feedImagesAdapter = new ProfileActivityAdapter() {
				@Override
				public ArrayList<ProfileImage> getList() {
					return feedImagesList;
				}
			};
        	
        	// With no images, the grid is hidden and the page's empty layout is shown.
        	if (feedImagesList == null || feedImagesList.size() <= 0) {
        		imagesGridView.setVisibility(View.GONE);
        		imageEmptyViews.setVisibility(View.VISIBLE);
        	}
        	
        	// Cells are square: the shorter screen side divided by the column count. For example,
        	// a 1080×1920 screen with 3 columns gives 360×360 px cells.
        	int count = getResources().getInteger(R.integer.column_count);
        	int height = Config.getScreenHeight();
        	int width = Config.getScreenWidth();
        	int minWidth = Math.min(height, width);

        	width = minWidth / count;

        	height = width;
        	
            feedImagesAdapter.setItemHeight(height);
            feedImagesAdapter.setItemWidth(width);
        	
        	imagesGridView.setAdapter(feedImagesAdapter);
        	
        	// Asks the root to lay out again so the scrolling content is remeasured around the
        	// grid's new height.
        	rootLayout.requestLayout();
		}
    }

    /**
     * Loads the avatar twice. One profile_avatar-sized copy goes into the portrait and is replaced
     * by a rounded bitmap on success. A copy at one fifth of the header size feeds the blurred
     * header background, e.g. a 1080×600 header requests 216×120.
     */
    @SuppressLint("NewApi")
	private void initAvatarView(final ImageView portrait, String image_name) {

        Resources resources = getResources();
        int width = (int) resources.getDimension(R.dimen.profile_avatar);
        int height = width;

        String image = URLConfig.getUrlDownloadAvatarImage(image_name, width, height);
        MyPicasso.with(this).
                load(image).
                placeholder(R.drawable.default_portrait).
                error(R.drawable.default_portrait).fit().tag(this).into(portrait, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    // Assumes Picasso left a BitmapDrawable in the view. Any failure is caught,
                    // and the square image stays.
                    BitmapDrawable db = (BitmapDrawable) portrait.getDrawable();
                    Bitmap obmp = db.getBitmap();
                    Bitmap roundBitmap = BitmapUtil.toRoundBitmap(obmp);
                    portrait.setImageBitmap(roundBitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });

        // The blur source is requested small because blurring discards detail anyway, which keeps
        // decoding and blurring cheap.
        int _width = blurImgWidth / 5;
        int _height = blurImgHeight / 5;

        String uri = URLConfig.getUrlDownloadAvatarImage(image_name,
                _width, _height);
        
        File dir = Config.getPicassoCacheDir();
        // The cache file name is derived from the small-avatar URL. If that file is already on
        // disk, it is blurred immediately with no network request.
        final File avatarFile = new File(dir, MyPicasso.getCacheName(uri));
        try {
            if (avatarFile.exists()) {

                String _path = avatarFile.getCanonicalPath();
                Bitmap mRawBitmap = BitmapFactory.decodeFile(_path);

                // Radius 25 is applied to the decoded bitmap before it becomes the header
                // background.
                mRawBitmap = Blur.fastblur(context, mRawBitmap, 25);

                // View.setBackground exists only from API 16; older devices use
                // setBackgroundDrawable with a resource-less BitmapDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Drawable d = new BitmapDrawable(resources, mRawBitmap);
                    flImageLayout.setBackground(d);
                } else {
                    Drawable d = new BitmapDrawable(mRawBitmap);
                    flImageLayout.setBackgroundDrawable(d);
                }

            } else {

                // When the image is not cached, it is downloaded into blurImg and blurred in
                // onSuccess. A download error leaves the header as it is.
                MyPicasso.with(this).load(uri).fit().tag(this).into(blurImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        setImageLayoutBlurBackground(avatarFile);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            // If decoding or blurring throws, the cached file is used unblurred when it exists.
            setImageLayoutBackground(avatarFile);
        }
    }
    /**
     * Prefers the cached file; otherwise it takes the bitmap Picasso placed in blurImg. After
     * blurring it sets the header background and hides blurImg so only the blurred copy shows.
     * Catching Throwable also covers errors such as OutOfMemoryError from decoding.
     */
    protected void setImageLayoutBlurBackground(File avatarFile) {
        try {
            Bitmap mRawBitmap = null;
            if (avatarFile.exists()) {

                String _path = avatarFile.getCanonicalPath();
                mRawBitmap = BitmapFactory.decodeFile(_path);

            } else {

                mRawBitmap = ((BitmapDrawable) blurImg.getDrawable())
                        .getBitmap();
            }

            mRawBitmap = Blur.fastblur(context, mRawBitmap, 25);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Drawable d = new BitmapDrawable(getResources(), mRawBitmap);
                flImageLayout.setBackground(d);
            } else {
                Drawable d = new BitmapDrawable(mRawBitmap);
                flImageLayout.setBackgroundDrawable(d);
            }

            blurImg.setVisibility(View.INVISIBLE);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback that shows the cached avatar unblurred. It does nothing when the file is absent.
     */
    private void setImageLayoutBackground(File avatarFile) {

        try {
            if (avatarFile.exists()) {
                String _path = avatarFile.getCanonicalPath();
                Bitmap mRawBitmap = BitmapFactory.decodeFile(_path);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Drawable d = new BitmapDrawable(getResources(), mRawBitmap);
                    flImageLayout.setBackground(d);
                } else {
                    Drawable d = new BitmapDrawable(mRawBitmap);

                    flImageLayout.setBackgroundDrawable(d);
                }

            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Fills the header text: age line, zodiac, weight, sex icon, nickname and signature. Empty
     * birthday or zodiac hides its view.
     */
    private void initZodiacView() {

        String birthday = user.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            // The regex deletes a leading pair of digits and everything from the digit just before
            // the first hyphen. For "1992-05-10" it removes "19" and "2-05-10", leaving "9", which
            // is formatted through argument_years.
            String _birthday = birthday.replaceAll("^\\d{2}|\\d-.*$", "");
            birthday = getString(R.string.argument_years, _birthday);
            ageTv.setText(birthday);
            ageTv.setVisibility(View.VISIBLE);
        } else {
            ageTv.setVisibility(View.GONE);
        }

        String zodiac = user.getZodiac();
        if (!TextUtils.isEmpty(zodiac)) {
            xingzuoTv.setText(zodiac);
            xingzuoTv.setVisibility(View.VISIBLE);
        } else {
            xingzuoTv.setVisibility(View.GONE);
        }
        // Weight is truncated to a whole number before "kg" is appended, e.g. 65.8 shows as
        // "65kg".
        weightTv.setText((int) user.getWeight_current() + "kg");

        // Sex 1 shows the male icon; any other value shows the female icon.
        if (user.getSex() == 1) {
            sexImg.setBackgroundResource(R.drawable.male);
        } else {
            sexImg.setBackgroundResource(R.drawable.female);
        }

        nameView.setText(user.getNickname());

        String signature = user.getSignature();
        if (TextUtils.isEmpty(signature)) {
            signatureView.setVisibility(View.GONE);
        } else {
            signatureView.setText(signature);
        }

    }

    /**
     * Stores the friends count for the fans list's SIZE extra. guanzhuTv receives followersCount
     * and fensiTv receives the friends count.
     */
    private void initUserCount(int _friendsCount, int followersCount) {
        friendsCount = _friendsCount;

        guanzhuTv.setText("" + followersCount);
        fensiTv.setText("" + _friendsCount);

    }

    /**
     * Serves the pre-inflated views array. Each page's key object is its own View, so
     * isViewFromObject is an identity check. Page count follows views.length, which is fixed once
     * initViewPager has run.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The same View instance is re-added whenever the pager recreates the page, so any
            // state on it survives being swiped away.
            container.addView(views[position]);
            return views[position];

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removal is skipped for positions outside the array.
            if (views.length > position) {
                container.removeView(views[position]);
            }

        }
    }
	
	/**
	 * A loaded non-coach user gets appointment history keyed by this screen's uid. Otherwise the
	 * coach class query runs for user.getUid() over a window from 30 days before to 30 days after
	 * today. Both requests send GPS position, a page size of 20 and curPage.
	 */
	private void getCourseData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String url = null;
		if (user != null && user.is_coach != 1) {
			params.put("uid", uid);
			url = "trade/appoint/history";
		} else {
			params.put("coach_uid", user.getUid());
			// Formatting today as yyyy-MM-dd first gives a DateTime holding only the day, so the
			// window is measured in whole days.
			String currentDate = sdf1.format(new Date());
			DateTime curTime = new DateTime(currentDate);
			
			params.put("date", curTime.minusDays(30));
			params.put("date_end", curTime.plusDays(30));
			url = "trade/class/query";
		}
		
		params.put("lat", Session.getGpsInfo().getLatitude());
		params.put("lng", Session.getGpsInfo().getLongitude());
		params.put("count", 20);
		params.put("page", curPage);
		
		MyAsyncHttpClient.get(url, params, new BaseAHRHandler() {

			@Override
			public void onSuccess(String data) {
				try {
					CourseListEntity entity = JsonUtil.fromJson(data, CourseListEntity.class);
					// A non-empty page makes the list visible and hides the empty layout, even if
					// earlier pages were empty.
					if (entity != null && entity.data != null && entity.data.size() > 0) {
						emptyViews.setVisibility(View.GONE);
						courseListView.setVisibility(View.VISIBLE);
						
						ArrayList<CourseEntity> tempList = entity.data;

						// Fewer than 20 items marks the last page, so the footer is removed. A
						// full page adds it, once.
						if (tempList.size() < 20) {
							if (courseListView.getFooterViewsCount() > 0) {
								courseListView.removeFooterView(courseFooterView);
							}
						} else {
							if (courseListView.getFooterViewsCount() <= 0) {
								courseListView.addFooterView(courseFooterView);
							}
						}
						
						// insert a divider item before the first course that has already ended
						if (!isAddCourseEndFlag) {
				            // The scan stops at the first course that has ended and inserts a
				            // divider entity with itemViewType 1 just before it. For example, [A
				            // upcoming, B ended, C ended] becomes [A, divider, B, C]. The loop
				            // breaks right after the insert, so the for-each iterator never
				            // advances over the modified list.
				            long currentTime = System.currentTimeMillis();
				            for (CourseEntity item : tempList) {
				            	 if (isExpire(item.time_to, currentTime)) {
				            	 	CourseEntity divider = new CourseEntity();
				            	 	divider.itemViewType = 1;
				            	 	tempList.add(tempList.indexOf(item), divider);
				            	 	isAddCourseEndFlag = true;
				                	break;
				            	 }
				            }
						}

                        if (courseList == null) {
                            courseList = new ArrayList<CourseEntity>();
                        } else {
                            courseList.addAll(tempList);
                        }

                        // The adapter is created once over courseList. Later pages are appended to
                        // the same list and only trigger notifyDataSetChanged.
                        if (courseAdapters == null) {
                            courseAdapters = new CourseAdapter((Activity) context, courseList);
                            courseListView.setAdapter(courseAdapters);
                        }else {
							courseAdapters.notifyDataSetChanged();
						}

					} else if (courseList == null || courseList.size() <= 0) {
						emptyViews.setVisibility(View.VISIBLE);
						courseListView.setVisibility(View.GONE);
					} else if (courseListView.getFooterViewsCount() > 0) {
						courseListView.removeFooterView(courseFooterView);
					}
					
				} catch (Exception e) {
					String message_text = getString(R.string.data_error);
					baseHandler.obtainMessage(3333, message_text).sendToTarget();
				}
			}
			// Runs after success or failure: it resets the footer text and hides the course page's
			// progress bar unless the activity has been destroyed.
			@Override
			public void onFinish() {
				super.onFinish();
				courseFooterView.setText("点击加载更多");
				if (!isFinish) {
					try {
						views[1].findViewById(R.id.progressBar).setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}
	
	/**
	 * Returns true only when the time parses and lies before currentTime. A null or malformed time
	 * is logged and treated as not ended.
	 */
	private boolean isExpire(String time, long currentTime) {
		boolean isExpried = false;
        try {
			Date expireDate = sdf.parse(time);
			if (expireDate.getTime() < currentTime) {
				isExpried = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        return isExpried;
    }

    /**
     * Adds a second row type for the ended-courses divider. Type 0 rows come from
     * CourseListAdapter and type 1 rows from course_divider. Because getViewTypeCount is 2, the
     * ListView recycles a convertView only into rows of the same type, so a divider view is never
     * reused as a course row.
     */
    class CourseAdapter extends CourseListAdapter {

        public CourseAdapter(Context context, ArrayList<?> list) {
            super(context, list);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            CourseEntity entity = (CourseEntity) getItem(position);
            return entity.itemViewType == 0 ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
        	// Divider rows are disabled, so taps reach the item click listener only for real
        	// courses.
        	return getItemViewType(position) == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view = null;
        	if (getItemViewType(position) == 0) {
        		view = super.getView(position, convertView, parent); 
        	} else {
                if (convertView == null) {
                    LayoutInflater mInflater = (LayoutInflater) parent.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = mInflater.inflate(R.layout.course_divider, parent, false);
                }else {
                	view = convertView;
				}
        	}
            return view;
        }

        @Override
        protected String getTime(final CourseEntity entity) {
            return super.getDateTime(entity);
        }
    }
	
    /**
     * Sets isFinish so a course request finishing after destruction skips the progress bar update.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinish = true;
    }

    /**
     * Dispatches taps by view id. Both tab strips share ids, so one branch serves either copy. A
     * tab tap only changes the pager page; styling and loading follow from the page-change
     * listener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.edit_info) {
            Intent intent = new Intent(this, PersonInformationActivity.class);
            if (user != null) {
                intent.putExtra("USER", user.toString());
            }
            startActivity(intent);
        } else if (id == R.id.photoImg) {
            if (user != null) {
                Intent intent = new Intent(this, ImageActivity.class);
                intent.putExtra("KEY", user.getAvatar());
                startActivity(intent);
            }
        } else if (id == R.id.backLayout) {
            onBack();
        } else if (v.getId() == R.id.careLayout) {

            // careLayout receives its listener only in initUserInfo after a non-null user, so user
            // is set whenever this branch runs.
            int follow_status = user.getFollow_status();
            if (follow_status == 0 || follow_status == 2) {
                baseHandler.sendEmptyMessage(30033);
            } else {
                // ask for confirmation before unfollowing (message 40044)
                baseHandler.obtainMessage(4443, 40044, -1,
                        getString(R.string.destroy_follow_confirm)).sendToTarget();
            }

        } else if (id == R.id.guanzhuTv || id == R.id.guanzhuTv_layout) {

            // The following list (TYPE 100) and the fans list (TYPE 200) are both opened for the
            // profile owner's uid.
            Intent intent = new Intent(this, UsersListActivity.class);
            intent.putExtra("ID", uid);
            intent.putExtra("TITLE", getString(R.string.follow_title));
            intent.putExtra("TYPE", 100);
            startActivity(intent);

        } else if (id == R.id.fensiTv || id == R.id.fensiTv_layout) {
            Intent intent = new Intent(this, UsersListActivity.class);
            intent.putExtra("ID", uid);
            intent.putExtra("TITLE", getString(R.string.fans));
            intent.putExtra("TYPE", 200);
            intent.putExtra("SIZE", friendsCount);
            startActivity(intent);

        } else if (id == R.id.rel_chat) {

            toChat();

        } else if (id == R.id.coachLayout) {
			// Page indices mirror initViewPager's layout: a coach's photoLayout maps to page 1 and
			// yueCourseLayout to page 2, while for anyone else they map to pages 0 and 1.
			viewPager.setCurrentItem(0);
		} else if (id == R.id.photoLayout) {
			if (user != null && user.is_coach == 1) {
				viewPager.setCurrentItem(1);
			} else {
				viewPager.setCurrentItem(0);
			}
		} else if (id == R.id.yueCourseLayout) {
			if (user != null && user.is_coach == 1) {
				viewPager.setCurrentItem(2);
			} else {
				viewPager.setCurrentItem(1);
			}
		} else if (id == R.id.lookAllCommentLayout) {
			// The coach id is passed as a string extra for the full comments list.
			Intent intent = new Intent(FollowProfileActivity.this, CourseCommentsListActivity.class);
			intent.putExtra("coach_id", "" + user.getUid());
			intent.putExtra("from", "coach");
			startActivity(intent);
		}
        
    }

    /**
     * Without a session token the login screen opens instead. When the screen was opened with FROM
     * 1, it closes instead of opening a new chat. Otherwise a ChatActivity starts with the user's
     * uid and a group titled with the nickname.
     */
    private void toChat() {

        if (user != null) {
            if (Session.getToken() == null) {
                startActivity(new Intent(this, LoginActivity.class));

             } else if (from == 1) {

                finish();

            } else {

                ChatGroupEntity chatGroupEntity = new ChatGroupEntity();
                chatGroupEntity.group_title = user.getNickname();
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("uid", "" + user.getUid());
                intent.putExtra("CHAT_GROUP", chatGroupEntity);
                startActivity(intent);

            }
        }
    }

    /**
     * The back key goes through onBack for its custom navigation, and this method returns false
     * for it. Other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * A pending web-view jump flag is cleared and the screen simply closes. When opened from a
     * notification, the main screen is brought forward with CLEAR_TOP before closing.
     */
    public void onBack() {
        if (ConfigUtil.ISJUMPFROMWEBVIEW) {
            ConfigUtil.ISJUMPFROMWEBVIEW = false;
            finish();
        } else {
            String from = getIntent().getStringExtra("from");
            if (!TextUtils.isEmpty(from) && from.equals("notify")) {
                Intent intent = new Intent(this, FragmentMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            finish();
        }
    }

    /**
     * When FEED_CHANGE is present in the cache, it is overwritten with this intent's FEED_ID (if
     * one was given) and RESULT_OK is returned. The key stays in the cache because getCache does
     * not remove it.
     */
    @Override
    public void finish() {
        if (Config.getCache("FEED_CHANGE") != null) {
            int feed_id = getIntent().getIntExtra("FEED_ID", -1);
            if (feed_id != -1) {
                Config.putCache("FEED_CHANGE", feed_id);
            }
            setResult(RESULT_OK);
        }
        super.finish();
    }
	
	/**
	 * Requests page 1 with count 2, so the coach page previews at most two comments plus a "view
	 * all" link with the server's total count. The callback does nothing until the comment views
	 * are bound, and a null parse result is ignored.
	 */
	private void getCommentData() {
		HashMap<String, Object> params = new HashMap<String, Object>(); 
		params.put("coach_uid", user.getUid());
		
		params.put("page", 1);
		params.put("count", 2);
		
		MyAsyncHttpClient.get("trade/dianping/query", params, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				if (hasCommentLayout == null) return;
				DianPingResponseEntity dianPingEntity = gson.fromJson(data, DianPingResponseEntity.class);
				if (dianPingEntity == null) return;
				if (dianPingEntity.data.data.size() == 0) {
					hasCommentLayout.setVisibility(View.GONE);
				} else {
					// Old rows are cleared first so a repeated load does not stack duplicates.
					commentLayout.removeAllViews();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
					int size = (int) getResources().getDimension(R.dimen.course_list_star_width);
			        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(size, size);
			        
			        for (int j = 0; j < dianPingEntity.data.data.size(); j++) {
						DianPingResponseEntity.CommentEntity entity = dianPingEntity.data.data.get(j);
						View convertView = inflater.inflate(R.layout.course_comment_item, null);
						CircularImageView photoImg = (CircularImageView)ViewHolder.get(convertView, R.id.photoImg);
						TextView nameTv = (TextView)ViewHolder.get(convertView, R.id.nameTv);
						TextView dateTv = (TextView)ViewHolder.get(convertView, R.id.dateTv);
						TextView contentTv = (TextView)ViewHolder.get(convertView, R.id.contentTv);
						LinearLayout starLayout = (LinearLayout)ViewHolder.get(convertView, R.id.starLayout);
						// The 40 dp avatar size is converted to pixels so the requested image
						// matches the on-screen size.
						int size2 = DisplayUtil.dip2px(context, 40.0F);
						String url = URLConfig.getUrlDownloadAvatarImage(entity.avatar,
		                		size2, size2);
		        		MyPicasso.with(context).
		                load(url).
		                placeholder(R.drawable.default_portrait).
		                error(R.drawable.default_portrait).fit().tag(context).into(photoImg);
						
		        		View authImg = ViewHolder.get(convertView, R.id.authImg);
		        		if (entity.is_coach == 1) {
		        			authImg.setVisibility(View.VISIBLE);
		        		} else {
		        			authImg.setVisibility(View.GONE);
		        		}
		        		
		        		nameTv.setText(entity.nickname);
		        		contentTv.setText(entity.content);
		        		contentTv.setMaxLines(2);
		        		// One LayoutParams instance is shared by every star image; the 10 px right
		        		// margin spaces the stars apart.
		        		layoutParams2.rightMargin = 10;
		        		dateTv.setText(DateUtil.formateDate(entity.created_time, "yyyy-MM-dd"));
		        		
		        		// A score of 0 hides the star row for that comment.
		        		if (entity.score == 0) {
		        			starLayout.setVisibility(View.GONE);
		        		} else {
		        			starLayout.removeAllViews();
		        			starLayout.setVisibility(View.VISIBLE);
		        			
		    				// Star counts come from the score. For example, 3.5 gives floor 3 full
		    				// stars, ceil(0.5) = 1 half and 5 − 3 − 1 = 1 empty, while 4.0 gives 4
		    				// full, 0 half and 1 empty. Any fraction above zero yields a half
		    				// star, so 3.1 also shows three full stars and one half.
		    				int fullStarSize = (int) Math.floor(entity.score);
		    				int halfStarSize = (int) Math.ceil(entity.score - fullStarSize);
		    				int emptyStarSize = 5 - fullStarSize - halfStarSize;
		    				
		    				for (int i = 0; i < fullStarSize; i++) {
		    					ImageView img = new ImageView(context);
		    					img.setBackgroundResource(R.drawable.courselist_star_full);
		    					starLayout.addView(img, layoutParams2);
		    				}

		    				for (int i = 0; i < halfStarSize; i++) {
		    					ImageView img = new ImageView(context);
		    					img.setBackgroundResource(R.drawable.courselist_star_half);
		    					starLayout.addView(img, layoutParams2);
		    				}
		    				
		    				for (int i = 0; i < emptyStarSize; i++) {
		    					ImageView img = new ImageView(context);
		    					img.setBackgroundResource(R.drawable.courselist_star_empty);
		    					starLayout.addView(img, layoutParams2);
		    				}
		        		}
		        		
						// Tapping a preview row opens the same full comment list as the "view all"
						// link.
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(FollowProfileActivity.this, CourseCommentsListActivity.class);
								intent.putExtra("coach_id", "" + user.getUid());
								intent.putExtra("from", "coach");
								startActivity(intent);
							}
						});
		        		commentLayout.addView(convertView, params);
					}
			        hasCommentLayout.setVisibility(View.VISIBLE);
			        lookAllCommentLayout.setVisibility(View.VISIBLE);
			        commentsView.setText("查看全部" + dianPingEntity.data.count + "条");
				}
			}
		});
	}
}
