/*
 * Shows the logged-in user's profile (avatar, name, signature, age bracket, zodiac, gender,
 * weight, follow and fan counts, feed counts, red-dot badges) together with rows that open related
 * activities. Data moves through baseHandler messages. refresh posts GET_USER_INFO, whose
 * background task reloads the user into Session, then calls init to fill the views and posts
 * USER_COUNTER. That task fetches the counts that initUserCount renders. Views are bound in
 * onActivityCreated, and refresh does nothing before that. An AVATAR message uploads a picture
 * file and then posts the user's fields to the server, while red dots come from NoticeManager and
 * are redrawn on refresh and on the ACTION_PROFILE_UPDATE_RED_DOT broadcast.
 */
package com.android.ignite.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.ui.activity.HelpActivity;
import com.android.ignite.ui.activity.MyAppointActivity;
import com.android.ignite.ui.activity.MyClanFeedListActivity;
import com.android.ignite.ui.activity.MyCollectActivityCopy;
import com.android.ignite.ui.activity.PromotionChanceActivity;
import com.android.ignite.ui.activity.RebatesCodeActivity;
import com.android.ignite.ui.activity.SignatureActivity;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.android.ignite.ui.customView.CustomScrollView;
import com.android.ignite.ui.activity.feed.GridViewPullImageActivity;
import com.android.ignite.ui.fragment.feed.RanBaseFragment;
import com.android.ignite.server.feed.FeedServer;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.server.login.LoginServer;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.ui.activity.profile.ImageActivity;
import com.android.ignite.ui.activity.profile.MyAccountActivity;
import com.android.ignite.ui.activity.profile.PersonInformationActivity;
import com.android.ignite.ui.activity.profile.SettingActivity;
import com.android.ignite.ui.activity.profile.UsersListActivity;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.server.user.UserServer;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

@SuppressLint("NewApi")
public class ProfileFragment extends RanBaseFragment{
	/**
	 * These message codes are dispatched in handleMessage. They must stay distinct from each other
	 * and from TOAST, which is also posted to baseHandler.
	 */
	private static final int USER_COUNTER = 20022;
	private static final int GET_USER_INFO = 30033;
	private static final int AVATAR = 330003;
	private ImageView portrait;
	private TextView yearView;
	private TextView zodiacView;
	private TextView  genderView;
	private TextView signatureTextView;
	private ImageView signatureIconView;
	private TextView nameView;
	private TextView followNumView;
	private TextView fansNumView;
	private TextView weightView;
	private ImageView authImg;
	//红点
	private TextView fansRedDotView;
	private View appointRedDotView;
	private View accountRedDotView;
	private View myClanFeedView;
	private View lineView;
	private TextView clanFeedNumView;
	private TextView imageNumView;
	
	/**
	 * Both are first read when the fragment is created. uid is re-read on each refresh, while user
	 * is replaced in doResume and after each user-info fetch.
	 */
	private int uid = Session.getUid();
	private User user = Session.getUser();
	private View topView;
	/**
	 * Holds the key returned by the last successful avatar upload. When it equals the user's
	 * avatar key, init leaves the portrait as it is instead of loading it again from the image
	 * URL.
	 */
	private String on_activity_result_file_key;
	private boolean is_first_load = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_my_profile");
		// The receiver is registered on the host activity here and unregistered in onDestroyView,
		// so each created view registers exactly once. It can fire before findView has bound the
		// badge views, and the receiver's catch absorbs that case.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_PROFILE_UPDATE_RED_DOT");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The click wiring and the portrait and signature lookups happen in initViewListener,
		// while findView binds the remaining views. refresh and init both need these references in
		// place, so they must run before any user data arrives.
		initViewListener();
		topView = getView().findViewById(R.id.rl_top);
		
		CustomScrollView scrollView = (CustomScrollView) getView().findViewById(R.id.scrollview);
		scrollView.setDragListener(new CustomScrollView.DragListener() {
			
			@Override
			public void drag(float hy) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
				if(hy == Float.MIN_VALUE){
					lp.topMargin = 0;
				} else {
					// The delta is halved and clamped at zero in one step. For example, margin 10
					// with hy -30 gives 10 - 15 = -5, which becomes 0. A value equal to
					// Float.MIN_VALUE resets the margin directly.
					lp.topMargin = Math.max(((int)(lp.topMargin + hy / 2.0)), 0);
				}
				topView.setLayoutParams(lp);
			}
		});
		
		View gridViewLayout = getView().findViewById(R.id.grid_view_layout);
		gridViewLayout.setOnClickListener(this);
		findView();
	}
	
	private void findView() {
		weightView = (TextView) getView().findViewById(R.id.weight);
		fansRedDotView = (TextView) getView().findViewById(R.id.fans_red_dot);
		appointRedDotView = getView().findViewById(R.id.my_appoint_red_dot);
		accountRedDotView = getView().findViewById(R.id.my_account_red_dot);
		yearView = (TextView) getView().findViewById(R.id.year);
		zodiacView = (TextView) getView().findViewById(R.id.zodiac);
		genderView = (TextView) getView().findViewById(R.id.gender_icon);
		nameView = (TextView) getView().findViewById(R.id.name);
		followNumView = (TextView) getView().findViewById(R.id.follow_num);
		fansNumView = (TextView) getView().findViewById(R.id.fans_num);
		authImg = (ImageView) getView().findViewById(R.id.authImg);
		myClanFeedView = getView().findViewById(R.id.my_clan_feed);
		myClanFeedView.setOnClickListener(this);
		clanFeedNumView = (TextView) getView().findViewById(R.id.clan_feed_num);
		lineView = getView().findViewById(R.id.line2);
		imageNumView = (TextView) getView().findViewById(R.id.image_num);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The analytics event and the reload run only when the fragment becomes visible again, not
		// when it is hidden.
		if (!hidden) {
			MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_my_profile");
			refresh();
		}
	}

	@Override
	public void doResume() {
		super.doResume();
		// user is replaced even when Session has no user, so it can become null here. The refresh
		// itself is skipped in that case.
		user = Session.getUser();
		if(Session.getUser() != null){
			refresh();
		}
	} 

	public void refresh() {
		uid = Session.getUid();
		// fansRedDotView is bound last in the setup sequence, in findView, so a non-null value
		// means every view refreshDotView and init touch is ready. Calls that arrive earlier
		// change only uid.
		if(fansRedDotView != null){
			baseHandler.sendEmptyMessage(GET_USER_INFO);
			refreshDotView();
		}
	} 
	
	/**
	 * Each badge is driven by its own NoticeManager count. A count above zero shows it and zero or
	 * below hides it with INVISIBLE, which keeps its layout space. Only the fans badge displays
	 * the number itself, for example "3".
	 */
	public void refreshDotView(){
		NoticeManager noticeManager = NoticeManager.getNoticeManager();
		int new_fans = noticeManager.getNewFans();
		if(new_fans > 0){
			fansRedDotView.setVisibility(View.VISIBLE);
			fansRedDotView.setText(new_fans + "");
		}else{
			fansRedDotView.setVisibility(View.INVISIBLE);
		}
		
		int need_dp = noticeManager.getNeedDianping();
		if(need_dp > 0){
			appointRedDotView.setVisibility(View.VISIBLE);
		}else{
			appointRedDotView.setVisibility(View.INVISIBLE);
		}

		int new_envelopes = noticeManager.getNewEnvelopes();
		if(new_envelopes > 0){
			accountRedDotView.setVisibility(View.VISIBLE);
		}else{
			accountRedDotView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Runs on the main thread after a successful user-info fetch. Everything sits in one try
	 * block, so an exception at any step, such as a null Session user, leaves all later views
	 * unchanged.
	 */
	protected void init() {
		try{
			User _user = Session.getUser();
			String signature = _user.getSignature();
			initSignature(signature);
			
			if(user.is_coach==1){
				authImg.setVisibility(View.VISIBLE);
			}else{
				authImg.setVisibility(View.GONE);
			}
			
			//体重
			double weight = _user.getWeight_current();
			if(weight > 0){
				// The trailing-zero regex trims whole numbers only: 65.0 becomes "65" while 65.5
				// stays "65.5". A weight of zero or below is shown as "-".
				String weight_text = getString(R.string.weight_num, (weight + "").replaceAll("\\.0+$", ""));
				weightView.setText(weight_text);
			}else {
				String weight_text = getString(R.string.weight_num, "-");
				weightView.setText(weight_text);
			}
			
			boolean change_profile = Config.removeCache("CHANGE_PROFILE") != null;
			if(is_first_load || change_profile){
				is_first_load = false;
			}
			
			String image_name = getUser().getAvatar();
			int width = (int) getResources().getDimension(R.dimen.profile_avatar);
			int height = width; 
			// The portrait is loaded unless the avatar key matches the key just uploaded. The same
			// placeholder image covers both loading and failure, and the tag ties the request to
			// this fragment.
			if(TextUtils.isEmpty(on_activity_result_file_key) || !on_activity_result_file_key.equals(image_name)){
				String uri = ApiUrls.getImageUrl(image_name, width, height);
				MyPicasso.with(getActivity())
				.load(uri)
				.placeholder(R.drawable.unlogin_portrait)
				.error(R.drawable.unlogin_portrait)
				.fit()
				.tag(this)
				.into(portrait);	
			}
			String year_desc = "";
			String birthday = getUser().getBirthday();
			if(!TextUtils.isEmpty(birthday)){
				// The regex strips the first two digits and everything from the digit just before
				// the first dash. For example, "1992-05-01" keeps "9", which becomes "90后". An
				// empty birthday leaves year_desc empty, so the view is hidden.
				year_desc += birthday.replaceAll("^\\d{2}|\\d-.*$", "") + "0后";
			}
			if(TextUtils.isEmpty(year_desc)){
				yearView.setVisibility(View.GONE);
			}else {
				yearView.setVisibility(View.VISIBLE);
				yearView.setText(year_desc);
			}
			
			// An empty zodiac falls back to the martian string. The text is passed through
			// Html.fromHtml, so any markup in it is rendered.
			String zodiac = getUser().getZodiac();
			if(TextUtils.isEmpty(zodiac)){
				zodiac = getString(R.string.martian);
			}
			zodiacView.setText(Html.fromHtml(zodiac));
			
			int sex = _user.getSex();
			// Sex code 1 shows "男" and 2 shows "女". Any other value hides the gender view.
			if(sex==1){
				genderView.setVisibility(View.VISIBLE);
				genderView.setText("男");
			}else if(sex==2){
				genderView.setVisibility(View.VISIBLE);
				genderView.setText("女");
			}else {
				genderView.setVisibility(View.GONE);
			}
			
			String nickname = getTitle();
			nameView.setText(nickname);
			
			int my_clan_feed = _user.getMy_clan_feed();
			int my_focus_clan_feed = _user.getMy_focus_clan_feed();
			// The clan-feed row and its divider appear only when the two counts together exceed
			// zero. For example, 2 own plus 3 followed shows "5".
			int total = my_clan_feed + my_focus_clan_feed;
			if(total > 0){
				clanFeedNumView.setText(total + "");
				myClanFeedView.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
			}else {
				myClanFeedView.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
			}
			
			// The image count is only written when it is positive. Otherwise the view keeps
			// whatever text it already had.
			if(_user.my_feed> 0){
				imageNumView.setText(_user.my_feed + "");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initSignature(String signature){
		// An empty signature shows the edit prompt together with the edit icon. A real signature
		// hides the icon.
		if(TextUtils.isEmpty(signature)){
			signatureTextView.setText(R.string.edit_signature);
			signatureTextView.setVisibility(View.VISIBLE);
			signatureIconView.setVisibility(View.VISIBLE);
		} else {
			signatureTextView.setText(signature);
			signatureTextView.setVisibility(View.VISIBLE);
			signatureIconView.setVisibility(View.GONE);
		}
	}

	private String getTitle() {
		// Falls back to the no_login string when the fragment's user is null.
		return getUser() == null ? getString(R.string.no_login) : getUser().getNickname();
	}


	private void initViewListener() {
		View my_appointment_layout = getView().findViewById(R.id.my_appointment_layout);
		my_appointment_layout.setOnClickListener(this);
		
		View my_account_layout = getView().findViewById(R.id.my_account_layout);
		my_account_layout.setOnClickListener(this);
		
		getView().findViewById(R.id.follows).setOnClickListener(this);
		getView().findViewById(R.id.friends).setOnClickListener(this);
		
		View settingView = getView().findViewById(R.id.setting_layout);
		View feedbackView = getView().findViewById(R.id.feed_back);
		settingView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		
		portrait = (ImageView) getView().findViewById(R.id.photoImg);
		portrait.setOnClickListener(this);
		signatureTextView = (TextView) getView().findViewById(R.id.edit_signature);
		
		signatureIconView = (ImageView) getView().findViewById(R.id.signature);
		View signatureLayout = getView().findViewById(R.id.signature_layout);
		signatureLayout.setOnClickListener(this);
		
		getView().findViewById(R.id.edit_info).setOnClickListener(this);
		getView().findViewById(R.id.youhui_code).setOnClickListener(this);
		getView().findViewById(R.id.collect).setOnClickListener(this);
		getView().findViewById(R.id.youhui_chance).setOnClickListener(this);
	}
	
	@SuppressLint("NewApi") @Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		// USER_COUNTER is posted from the GET_USER_INFO completion, so it runs after user has been
		// replaced by the fresh fetch. Its counts are stored on that object.
		if(what == USER_COUNTER){
			new AsyncTask<Integer, Void, Result>(){

				@Override
				protected Result doInBackground(Integer... params) {
					Result result = new Result();
					int followers_count = 0;
					int friends_count = 0;
					try {
						// The array's first element is stored as followers and its second as
						// friends. Any exception marks the result failed with a message, and then
						// the view is not updated.
						int[] array = UserServer.getUserCounter(params[0]);
						followers_count = array[0];
						friends_count = array[1];
						getUser().setFollowersCount(followers_count);
						getUser().setFriendsCount(friends_count);
					} catch (Exception e) {
						result.setSuccess(false);
						String message = "";
						// An IOException becomes the generic network-failure text. Other
						// exceptions are turned into text from their message through TextViewUtil.
						if(e instanceof IOException){
							message = mActivity.getString(R.string.operate_fail, mActivity.getString(R.string.net_exception));
							result.setResult(message);
						}else{
							message = TextViewUtil.getString(mActivity, e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if(result.isSuccess()){
						try {
							initUserCount();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.execute(getUser().getUid());
		}else if(what == GET_USER_INFO){
			new AsyncTask<Integer, Void, Result>(){

				@Override
				protected Result doInBackground(Integer... params) {
					Result result = new Result();
					String message = "";
					try {
						Token token = Session.getToken();
						// The fresh user from the server replaces both the field and the Session
						// copy. The token from the previous session user is carried over onto it.
						setUser(LoginServer.getUserInfo(params[0]));
						getUser().setToken(token);
						Session.setUser(getUser());
					} catch (Exception e) {
						result.setSuccess(false);
						if(e instanceof IOException){
							Resources res = IgniteApplication.getAppResources();
							String net_error = res.getString(R.string.net_exception);
							message = res.getString(R.string.operate_fail, net_error);
							result.setResult(message);
						}else{
							message = TextViewUtil.getString(getActivity(), e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					// Only a successful fetch fills the views and chains the counter request. A
					// failed fetch leaves the screen as it was and posts nothing.
					if(result.isSuccess()){
						try {
							init();
							baseHandler.sendEmptyMessage(USER_COUNTER);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.execute(uid);
		} else if(what == AVATAR){
			// msg.obj must be the local file path, as a String, of the picture to upload.
			String file_path = (String) msg.obj;
			updateUserInfo(file_path);
		}
	}
	
	
	/**
	 * Uploads the file under the "avatar" field. The upload's key then becomes the session user's
	 * avatar and is remembered so init does not reload the portrait.
	 */
	private void updateUserInfo(String file_path) {
		OnComplete onComplete = new OnComplete(){
			
			@Override
			public void success(String key) {
				try {
					on_activity_result_file_key = key;
					Session.getUser().setAvatar(key);
					updateUserInfo(Session.getUser());
				} catch (Exception e) {
					e.printStackTrace();
					fail();
				}
			}
			@Override
			public void fail() {
				super.fail();
				String message = getString(R.string.submit_fail);
				// Failure text is handed to baseHandler as message TOAST. An exception inside
				// success also ends here.
				baseHandler.obtainMessage(TOAST, message).sendToTarget();
			}
		};
		FeedServer.submitFile(file_path, "avatar", onComplete);
	}
	
	/**
	 * Sends the current birthday, avatar, sex, location, height, weight and signature together in
	 * one request. Numbers are posted as strings, for example weight 65.0 as "65.0".
	 */
	private void updateUserInfo(User user) throws Exception {
		String url = "user/info_update";
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("birthday", user.getBirthday());
		param.put("avatar", user.getAvatar());
		param.put("sex", user.getSex()+"");
		param.put("location_id", user.getLocation_id()+"");
		param.put("height", user.getHeight() + "");
		param.put("weight_current", user.getWeight_current() + "");
		param.put("signature", user.getSignature());
		MyAsyncHttpClient.post(url, param, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
			}
		});
	}
	
	private void initUserCount() {
		int friendsCount = getUser().getFriendsCount();
		int followersCount = getUser().getFollowersCount();
		// The <big> tag passed through Html.fromHtml renders each count in larger text. Friends
		// are shown on the follow view and followers on the fans view.
		followNumView.setText(Html.fromHtml("<big>"+friendsCount+"</big>"));
		fansNumView.setText(Html.fromHtml("<big>"+followersCount+"</big>"));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.grid_view_layout) {
			showImage();
		} else if (id == R.id.collect) {
			Intent intent = new Intent(getActivity(), MyCollectActivityCopy.class);
			startActivity(intent);
			
		} else if (id == R.id.youhui_chance) {
			Intent intent = new Intent(getActivity(), PromotionChanceActivity.class);
			startActivity(intent);
			
		} else if (id == R.id.youhui_code) {
			Intent intent = new Intent(getActivity(), RebatesCodeActivity.class);
			startActivity(intent);
			
		} else if (id == R.id.feed_back) {
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			startActivity(intent);
			
		} else if (id == R.id.my_clan_feed) {
			Intent intent = new Intent(getActivity(), MyClanFeedListActivity.class);
			// Passes the same two counts whose sum init showed on this row, read from the
			// fragment's user.
			intent.putExtra("MY_FEED_NUM", user.getMy_clan_feed());
			intent.putExtra("CMT_FEED_NUM", user.getMy_focus_clan_feed());
			startActivity(intent);
			
		} else if (id == R.id.photoImg) {
			Intent intent = new Intent(getActivity(), ImageActivity.class);
			intent.putExtra("KEY", user.getAvatar());
			startActivity(intent);
			
		} else if (id == R.id.signature_layout) {
			Intent intent = new Intent(getActivity(), SignatureActivity.class);
			startActivityForResult(intent, SignatureActivity.CODE);
			
		} else if (id == R.id.my_appointment_layout) {
			Intent intent = new Intent(getActivity(), MyAppointActivity.class);
			startActivity(intent);
			
		} else if (id == R.id.my_account_layout) {
			//进入我的账户，则将该红点去除
			NoticeManager.getNoticeManager().clearNewEnvelopes();
			Intent intent = new Intent(getActivity(), MyAccountActivity.class);
			startActivity(intent);
			
		} else if (id == R.id.edit_info) {
			Intent intent = new Intent(getActivity(), PersonInformationActivity.class);
			// The user text is attached only when a user exists. Otherwise
			// PersonInformationActivity starts without the "USER" extra.
			if(getUser()!=null){
				String user_text = getUser().toString();
				intent.putExtra("USER", user_text);
			}
			startActivity(intent);
			
		} else if (id == R.id.follows) {
			Intent intent = new Intent(getActivity(), UsersListActivity.class);
			intent.putExtra("ID", uid);
			String title =getString(R.string.follow_title);
			int friendsCount = getUser().getFriendsCount();
			// The count is appended only when positive. For example, 12 friends gives the title
			// plus "(12)".
			if(friendsCount>0){
				title += "(" + friendsCount + ")";
			}
			intent.putExtra("TITLE", title);
			intent.putExtra("TYPE", 100);
			startActivity(intent);
			
		} else if (id == R.id.friends) {
			Intent intent = new Intent(getActivity(), UsersListActivity.class);
			String title = getString(R.string.fans_title);
			intent.putExtra("TITLE", title);
			intent.putExtra("ID", uid);
			int type = 200;
			intent.putExtra("TYPE", type);
			// The fans list gets the follower count as SIZE, while the follows list puts its count
			// into the title instead.
			intent.putExtra("SIZE", getUser().getFollowersCount());
			startActivity(intent);
			
		} else if (id==R.id.setting_layout) {
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED re-reads the signature from the Session user.
		if(resultCode!=Activity.RESULT_CANCELED){
			switch (requestCode) {
				case SignatureActivity.CODE:
					initSignature(Session.getUser().getSignature());
					break;
			}
		}
	}
	
	/**
	 * Opens the album grid with the my_album title and the capture flag set to true.
	 */
	protected void showImage() {
		Intent intent = new Intent(getActivity(), GridViewPullImageActivity.class);
		intent.putExtra("TITLE", getString(R.string.my_album));
		int type = 32140;
		intent.putExtra("TYPE", type);
		intent.putExtra("capture", true);
		startActivity(intent);
	}
	
	/**
	 * Returns the field, which holds the last value set by doResume or by a successful fetch. It
	 * is not read from Session.
	 */
	private User getUser() {
		return user;
	}
	
	private void setUser(User user) {
		this.user = user;
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				String action = intent.getAction();
				// Only ACTION_PROFILE_UPDATE_RED_DOT redraws the badges. Any exception during the
				// redraw is caught and dropped.
				if(action != null){
					if(action.equals("ACTION_PROFILE_UPDATE_RED_DOT")){
						refreshDotView();
					}
				}
				
			}catch(Exception e){}
		}
	};
}
