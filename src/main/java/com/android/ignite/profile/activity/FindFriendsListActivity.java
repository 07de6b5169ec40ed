/*
 * Runs a user search screen that switches between a default panel (title bar and recommendation
 * entries) and a result list, driven by the edit box. Typing stores the text in keyword and, after
 * a 500 ms pause, posts message 30303 carrying it in an Item. getData reads that keyword, calls
 * UserServer.searchUser, builds UserItem rows, and posts an EMPTY message so handleMessage sets
 * the empty-result text and visibility. keyword is shared by the text watcher, onResume, getData
 * and getDataFail. The keyboard is hidden on a touch down outside postLayout, on a finger lift
 * over the list, and when the box loses focus.
 */
package com.android.ignite.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.activity.PromotionChanceActivity;
import com.android.ignite.feed.activity.FeedUsersListActivity;
import com.android.ignite.feed.activity.RecommendUsersListActivity;
import com.android.ignite.framework.base.PullListActivity;
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.profile.bo.UserItem;
import com.android.ignite.user.server.UserServer;
import com.android.ignite.util.Session;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查找好友
 * 
 */
public class FindFriendsListActivity extends UsersListActivity {
	/**
	 * Only handleMessage changes this view's text and visibility, through EMPTY messages posted by
	 * getData; resetEditText only hides it.
	 */
	private TextView emptyView;
	private View deleteText;// 点击删除输入的文本
	/**
	 * Null before any typing and "" after the box is cleared; both count as no search in onResume,
	 * getDataFail and the search key handler.
	 */
	private String keyword; // 查找关键字
	private View titleBarView; // 标题栏
	private View cancelView; // 取消按钮
	private View findFriendsLayoutView; // 查找页面(默认、搜索无结果页)
	private View postLayout;
	private EditText editText;// 关键词编辑区
	/**
	 * 更新空结果提示的文本和显示状态
	 */
	private static final int EMPTY = 0xd3c2;

	@Override
	protected void setLayout() {
		MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_add_friends");
		super.setLayout();
		setContentView(R.layout.activity_find_friends);

		findFriendsLayoutView = findViewById(R.id.find_friends_layout);
		titleBarView = findViewById(R.id.title_bar);
		cancelView = findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);

		postLayout = findViewById(R.id.post);
		findViewById(R.id.discard).setOnClickListener(this); // 丢弃
		findViewById(R.id.famous_person_recommend).setOnClickListener(this); // 名人推荐
		findViewById(R.id.youhui).setOnClickListener(this); // 优惠
		emptyView = (TextView) findViewById(R.id.empty); // 空结果提示

		deleteText = findViewById(R.id.delete);
		deleteText.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.content);
		editText.clearFocus();
		// Gaining focus leaves the default panel only while the title bar is visible, so only the
		// first focus after recommendFriends switches panels.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) FindFriendsListActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘
				} else {
					boolean isShowTitle = titleBarView.getVisibility() == View.VISIBLE;
					if (isShowTitle) {
						searchFriends();
					}

					openKeybord(editText, FindFriendsListActivity.this);
				}
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; other actions return false and fall through
				// to default handling. An empty keyword shows the hint toast instead of searching.
				boolean isDown = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 搜索提交
					if (TextUtils.isEmpty(keyword)) {
						showToast(getString(R.string.search_hint));
					} else {
						// Dropping any pending 30303 first keeps a delayed search from typing from
						// running again after this immediate one.
						baseHandler.removeMessages(30303);
						Item item = new Item();
						item.obj = keyword;

						baseHandler.obtainMessage(30303, item).sendToTarget();
					}

					isDown = true;
				}

				return isDown;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				keyword = s.toString();
				if (TextUtils.isEmpty(keyword)) {
					// clear() runs now and again 1000 ms later, so rows added within that second
					// after the box was emptied are wiped as well.
					baseHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							clear();
						}
					}, 1000);
					clear();
				} else {
					deleteText.setVisibility(View.VISIBLE);
					// Debounce: each edit cancels the pending search and reschedules it 500 ms
					// later, so typing "a" then "b" quickly sends one search for "ab".
					baseHandler.removeMessages(30303);
					Item item = new Item();
					item.obj = keyword;

					Message msg = baseHandler.obtainMessage(30303, item);
					baseHandler.sendMessageDelayed(msg, 500);
				}
			}
		});
	}

	@Override
	protected void upLoading() {
	}

	@Override
	protected void initListView() {
		super.initListView();
		// Returns false so the list still scrolls and handles clicks. Lifting a finger only hides
		// the keyboard.
		commonListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					InputMethodManager imm = (InputMethodManager) FindFriendsListActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}

				return false;
			}
		});
	}

	/**
	 * 弹出键盘
	 * 
	 * @param mEditText
	 *            输入框
	 * @param mContext
	 *            上下文
	 */
	public void openKeybord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public BaseAdapter getAdapter() {
		return new FeedUsersListActivity.UserAdapter();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.discard) {
			finish();
		} else if (id == R.id.delete) {
			resetEditText();
		} else if (id == R.id.cancel) {
			// Cancel clears the text, drops focus and shows the default panel again, so the next
			// focus gain switches back to the result list.
			resetEditText();
			editText.clearFocus();
			closeKeybord(editText, this);
			recommendFriends();
		} else if (id == R.id.famous_person_recommend) {
			final Class<?> myClz = RecommendUsersListActivity.class; // 名人推荐
			Intent i = new Intent(this, myClz);
			startActivity(i);
		} else if (id == R.id.youhui) {
			// A null token from Session counts as logged out, and the promotion page opens only
			// when a token exists.
			if (Session.getToken() == null) {// 未登录
				startActivity(new Intent(baseAct, LoginActivity.class));
			} else {// 已登录
				Intent i = new Intent(FindFriendsListActivity.this, PromotionChanceActivity.class);
				startActivity(i);
			}
		}
	}

	/**
	 * 重置编辑框
	 */
	private void resetEditText() {
		// Clearing keyword here as well as the text means onResume will not search again.
		// setText("") also fires afterTextChanged, which schedules the delayed clear().
		keyword = "";
		editText.setText("");
		list.clear();

		deleteText.setVisibility(View.GONE); // 删除按钮
		emptyView.setVisibility(View.GONE); // 空结果提示
		adapter.notifyDataSetChanged();
	}

	private static void login() {
		Context context = IgniteApplication.getTopActivity();

		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String className = context.getClass().getCanonicalName();

		intent.putExtra("CLASS", className);
		context.startActivity(intent);
	}

	/**
	 * 默认显示查找好友
	 */
	private void recommendFriends() {
		titleBarView.setVisibility(View.VISIBLE);
		findFriendsLayoutView.setVisibility(View.VISIBLE);
		commonListView.setVisibility(View.GONE);
		cancelView.setVisibility(View.GONE);
	}

	/**
	 * 关闭键盘事件
	 * 
	 */
	public void closeKeybord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Coming back with a keyword repeats the search. A scroll position stored under the
		// R.id.position tag is applied once, 500 ms later, and the tag is then reset to null.
		if (!TextUtils.isEmpty(keyword)) {
			// 刷新数据
			Item item = new Item();
			item.obj = keyword;
			baseHandler.obtainMessage(30303, item).sendToTarget();

			// 加载listView中滚动到的位置
			final Object obj = commonListView.getTag(R.id.position);
			if (obj != null) {
				commonListView.setTag(R.id.position, null);
				baseHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						commonListView.smoothScrollToPosition((Integer) obj);
					}
				}, 500);
			}
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// For EMPTY, arg1 carries a View visibility constant and obj carries the text to show.
		if (msg.what == EMPTY) {
			String message = (String) msg.obj;
			int visibility = msg.arg1;

			emptyView.setText(message);
			emptyView.setVisibility(visibility);
		}
	}

	@Override
	public ArrayList getData(Item _item) throws Exception {
		// A String in the item wins over the field, so the search uses the keyword that was
		// current when the message was posted.
		String _keyword = keyword;
		if (_item.obj != null && _item.obj instanceof String) {
			_keyword = _item.obj.toString();
		}
		JSONArray array = null;
		final ArrayList<UserItem> list = new ArrayList<UserItem>();

		array = UserServer.searchUser(_keyword, 0, 0, 1);

		if (array != null) {
			int lengh = array.length();
			for (int i = 0; i < lengh; i++) {
				JSONObject obj = array.getJSONObject(i);

				UserItem bo = new UserItem();
				int uid = obj.optInt("uid");
				// Each element has uid at top level and the profile under "user". The opt getters
				// give 0 or "" for missing fields.
				JSONObject obj2 = obj.optJSONObject("user");
				String avatar = obj2.optString("avatar");
				String nickname = obj2.optString("nickname");
				int follow_status = obj2.optInt("follow_status");
				int is_coach = obj2.optInt("is_coach");

				bo.setUid(uid);
				bo.setAvatar(avatar);
				bo.setNickname(nickname);
				bo.setFollow_status(follow_status);

				bo.is_coach = is_coach;
				list.add(bo);
			}
		}

		// The empty-result view is updated through baseHandler rather than directly. No rows posts
		// VISIBLE with find_friends_null formatted with keyword. Any rows post GONE with "".
		if (list == null || list.size() == 0) {
			String message = this.getString(R.string.find_friends_null, keyword);
			Message msg = baseHandler.obtainMessage(EMPTY, View.VISIBLE, View.VISIBLE, message);
			msg.sendToTarget();
		} else {
			Message msg = baseHandler.obtainMessage(EMPTY, View.GONE, View.GONE, "");
			msg.sendToTarget();
		}

		return list;
	}

	@Override
	protected void getDataFail(com.android.ignite.register.bo.Result result) {
		super.getDataFail(result);
		// A failed search clears the list only when the box is empty. A failure while text is
		// present leaves the old rows in place.
		if (TextUtils.isEmpty(keyword)) {
			clear();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);

		int[] location = new int[2];
		// The bounds of postLayout are recomputed on every event, so they follow any layout
		// change.
		postLayout.getLocationOnScreen(location);

		Rect mRect = new Rect();
		mRect.left = location[0];
		mRect.top = location[1];
		mRect.right = location[0] + postLayout.getWidth();
		mRect.bottom = location[1] + postLayout.getHeight();

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch down outside the rectangle hides the keyboard. Every event is still
			// passed to super, so normal dispatch is not blocked.
			if (!mRect.contains(x, y)){
				// 点击输入区域之外时隐藏键盘
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 显示搜索结果
	 */
	private void searchFriends() {
		titleBarView.setVisibility(View.GONE);
		findFriendsLayoutView.setVisibility(View.GONE);
		commonListView.setVisibility(View.VISIBLE);
		cancelView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelDialog();
	}

	/**
	 * Unlike resetEditText, clear keeps keyword, the text and the empty-result view as they are.
	 */
	protected void clear() {
		list.clear();// 清空
		adapter.notifyDataSetChanged();
		deleteText.setVisibility(View.GONE); // 删除按钮
	}
}
