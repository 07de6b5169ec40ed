/*
 * Shows a paged list of the users who follow, or are followed by, the user `id`, chosen by the
 * TYPE extra, and lets the viewer follow or unfollow each row. `getData` fetches a page from
 * `UserApi` and turns each JSON entry into a `UserItem`. When `onResume` has recorded new fans,
 * the follower page is cut to those new fans plus a sentinel row (uid `Integer.MIN_VALUE`) drawn
 * as a "see all" footer. Clicking that footer restores the full page kept in `users`. A follow tap
 * goes through `friendships`, then a FRIENDSHIPS message, then `handleMessage`, which calls the
 * API on an `AsyncTask` and changes the row's follow status in place.
 */
package com.android.ignite.ui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.api2.UserApi;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.base.BaseRefreshListActivity;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.model.bo.profile.UserItem;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.ui.activity.feed.FeedUsersListActivity;
import com.android.ignite.ui.view.profile.UserItemView;
import com.android.ignite.utils.TextViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersListActivity extends FeedUsersListActivity {

	/**
	 * Sent as the paging direction on every request; no shown code assigns `direction` a different
	 * value.
	 */
	private static final String DIRECTION_NEXT = "next";
	public static final int TYPE_FANS = 200;
	public static final int TYPE_FOLLOW = 100;
	public static final String TYPE = "TYPE";
	/**
	 * Used both as `msg.what` for an immediate follow and as `arg1` of the confirmation message,
	 * so the confirmed action comes back as FRIENDSHIPS.
	 */
	public static final int FRIENDSHIPS = 123012;
	private String direction = DIRECTION_NEXT;
	private int type;
	private int fans_size;
	/**
	 * Holds the whole first follower page while the visible list is cut down to new fans;
	 * `onClick` copies it back into `list`.
	 */
	private ArrayList users = new ArrayList<>();
	@Override
	protected int getUid(Object item) {
		return ((UserItem) item).getUid();
	}

	@Override
	protected String getNickname(Object item) {
		return ((UserItem) item).getNickname();
	}

	@Override
	protected String getAvatar(Object item) {
		return ((UserItem) item).getAvatar();
	}
    /**
     * Set in `onResume` and read once by `getData`, which resets it to 0 after use.
     */
    private int new_fans_size;
	@Override
	protected void friendships(Message msg) {
		UserItem user = (UserItem) msg.obj;
		int statusId = user.getFollow_status();
		// Statuses 0 and 2 count as not following, so they follow at once; any other status first
		// posts message 4443 carrying the prompt text and the user.
		if (statusId == 0 || statusId == 2) { // 关注
			baseHandler.obtainMessage(FRIENDSHIPS, user).sendToTarget();
		} else { // 取消关注
			baseHandler.obtainMessage(4443,
					FRIENDSHIPS, 0, new Object[] {
							getString(R.string.destroy_follow_confirm), user, null })
					.sendToTarget();

		}
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup frame,
			Object item) {
		UserItem user = (UserItem) list.get(postion);
		View view = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) frame.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The sentinel uid added in `getData` picks the footer layout, and that footer is the
			// only view given this activity as click listener.
			if (user.getUid() == Integer.MIN_VALUE) {
				view = inflater.inflate(R.layout.see_more_footer,
						frame, false);
				((TextView) view).setText(R.string.see_all_fans);
				view.setOnClickListener(this);
			} else {
				view = inflater.inflate(R.layout.user_item2,
						frame, false);
			}
		}
		if (user.getUid() != Integer.MIN_VALUE) {
			// The last adapter row gets `selector14`; every other user row gets the `under_line5`
			// background.
			if (postion == adapter.getCount() - 1) {
				view.setBackgroundResource(R.drawable.selector14);
			} else {
				view.setBackgroundResource(R.drawable.under_line5);
			}
			((UserItemView) view).set((UserItem) item);
			((UserItemView) view).setHandler(baseHandler);
			view.setTag(item);
		}

		return view;
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case FRIENDSHIPS:
			Object obj = msg.obj;
			// A null `obj` yields a blank `UserItem`, so the task still runs instead of failing on
			// the cast.
			final UserItem user = obj==null ? new UserItem() : (UserItem)obj;
			new AsyncTask<UserItem, Void, Result>() {
				@Override
				protected Result doInBackground(UserItem... args) {
					UserItem user = args[0];
					Result result = new Result();
					try {
						int statusId = user.getFollow_status();
						if (statusId == 0 || statusId == 2) { // 关注
							// A return of 3 from `followUser` is stored as status 3, any other
							// value as 1; unfollowing always stores 0.
							int followSuc = UserApi.followUser(user.getUid());
							if (followSuc == 3) {
								user.setFollow_status(3);
							} else {
								user.setFollow_status(1);
							}
						} else { // 取消关注
							UserApi.unfollowUser(user.getUid());
							user.setFollow_status(0);
						}
					} catch (Exception e) {
						// The error text is `net_exception` for an `IOException` and otherwise
						// comes from the exception message; the show flag is taken only from an
						// `APPException`.
						result.setSuccess(false);
						if (e instanceof APPException) {
							result.setShow(((APPException) e).isShowError());
						}
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							result.setResult(TextViewUtil.getString(getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						// The task changed the same `UserItem` held by the list, so a redraw is
						// enough to show the new follow state.
						adapter.notifyDataSetChanged();
					} else {
						boolean isshow = result.isShow();
						if (isshow) {
							String res = (String) result.getResult();
							showToast(res);
						}
					}
				}

			}.execute(user);
		}
	}

	@Override
	public ArrayList getData(BaseRefreshListActivity.PageParams params) throws JSONException {
		ArrayList feeds = new ArrayList();
		JSONObject json;
		if (type == TYPE_FANS) {
			json = UserApi.getFollowers(id, page_size, params.pageIndex,
					direction);
		} else {
			json = UserApi
					.getFollowing(id, page_size, params.pageIndex, direction);
		}
		// `has_next` is read once and copied onto every item; a null response gives 0 and an empty
		// page.
		int has_next = json == null ? 0 : json.optInt("has_next");
		if (json != null) {
			JSONArray users = json.getJSONArray("users");
			int length = users.length();
			for (int ix = 0; ix < length; ix++) {
				JSONObject user = users.getJSONObject(ix);
				UserItem item = new UserItem();
				int bid = user.optInt("is_bilateral");
				int uid = user.optInt("uid");
				int cursor = user.optInt("id");
				JSONObject userJson = user.optJSONObject("user");
				String avatar = "";
				String nickname = "";
				int statusId = 0;
                String signature = "";
				int is_coach = 0;
				int is_expert = 0;
				// If the nested `user` object is missing, the row keeps empty strings and zero
				// flags instead of failing.
				if (userJson != null) {
					avatar = userJson.optString("avatar");
					nickname = userJson.optString("nickname");
					statusId = userJson.optInt("follow_status");
                    is_coach = userJson.optInt("is_coach");
					is_expert = userJson.optInt("is_expert");
					signature = userJson.optString("signature");
				}
                item.setIs_bilateral(bid);
				item.setUid(uid);
				item.setCursor(cursor);
				item.setAvatar(avatar);
				item.setNickname(nickname);
				item.setHas_next(has_next);
				item.setFollow_status(statusId);
				item.is_coach = is_coach;
				item.is_expert = is_expert;
				item.setSignature(signature);
				feeds.add(item);
			}
			if (type == TYPE_FANS) {
				final String str;
				// Example: with 3 new fans and a 20-row page, `users` keeps all 20, `feeds`
				// becomes rows 0–2 plus the sentinel, and the title reads new_fans(3). A page
				// shorter than the new-fan count falls back to the plain fans title.
				if (new_fans_size > 0 && feeds.size()>=new_fans_size) {
					this.users.clear();
					this.users.addAll(feeds);
					feeds = new ArrayList<UserItem>(feeds.subList(0, new_fans_size));
					UserItem user = new UserItem();
					user.setUid(Integer.MIN_VALUE);
					feeds.add(user);
					str = getStr(R.string.new_fans)+"("+new_fans_size+")";
				} else {
					if (fans_size > 0) {
						str = getStr(R.string.fans)+"("+fans_size+")";
					} else {
						str = getStr(R.string.fans);
					}
				}
				// The title `TextView` is changed only through `runOnUiThread`, whichever thread
				// runs `getData`.
				runOnUiThread(new Runnable() {
					public void run() {
						titleView.setText(str);
					}
				});
				// The reset keeps later pages and refreshes from being cut to new fans again.
				new_fans_size = 0;
			}
		}
		return feeds;
	}
	
	protected void initUMengCount() {
		if(type==TYPE_FANS){
			MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_fans_page");
		}else if(type==TYPE_FOLLOW){
			MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_attention_page");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to the follower list. `fans_size` falls back to the current list size, used
		// only for the title count.
		type = intent.getIntExtra(TYPE, TYPE_FANS);
		fans_size = intent.getIntExtra("SIZE", list.size());
		initUMengCount();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Posts message 30303 with `id` as both arguments.
		baseHandler.obtainMessage(30303, id, id).sendToTarget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String from = getIntent().getStringExtra("from");
		// Opening from a notification assumes one new fan. Otherwise the count is taken from
		// `NoticeManager` and cleared there, so it is shown only once.
		if ("notify".equals(from)) {
			new_fans_size = 1;
		} else {
			NoticeManager notices = NoticeManager.getNoticeManager();
			new_fans_size = notices.getNewFans();
			notices.clearNewFans();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the see-all footer has this id. It swaps the full saved page back in and restores
		// the plain fans title.
		if (v.getId()==R.id.see_more) {
			list.clear();
			list.addAll(users);
			String str;
			if (fans_size > 0) {
				str = getStr(R.string.fans)+"("+fans_size+")";
			} else {
				str = getStr(R.string.fans);
			}
			titleView.setText(str);
			adapter.notifyDataSetChanged();
		}
	}
	
}
