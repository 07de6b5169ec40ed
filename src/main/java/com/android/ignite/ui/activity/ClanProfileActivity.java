/*
 * Shows a clan's profile from the ClanEntity.Entity passed in the "DATA" intent extra: its icon,
 * name, creator with a coach badge, post count, intro, an optional linked shop and a grid of
 * member avatars. setLayout reads that extra, and findViews and initDatas both depend on it. A
 * separate request fills the member grid, and tapping the grid or the member row opens the full
 * member list. The relation field decides whether the header offers edit, join or quit. Joining or
 * quitting posts to the server, sets two cache flags, reloads the clan detail into clanEntity and
 * reruns initDatas to redraw the page.
 */
package com.android.ignite.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.ClanEntity;
import com.android.ignite.model.entity.ClanMembersEntity;
import com.android.ignite.ui.activity.feed.FollowUsersAdapter;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.BaseActivity;
import com.android.ignite.utils.base.MyAsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

public class ClanProfileActivity extends BaseActivity {

	private TextView clanNameView;
	private TextView postNumView;
	private TextView introTextView;
	private ImageView creatorIconView;
	private View badgeView;
	private ImageView clanIconView;
	private GridView gridView;
	private View operateClanLayoutView;
	private ImageView operateClanView;
	private View editView;

	/**
	 * Clan being shown. downloadClanDetail replaces the whole object after a join or quit, so
	 * later clicks read the server's copy.
	 */
	private ClanEntity.Entity clanEntity;
	
	private static final int maxMemberSize = 7;// 显示的成员数
	
	private View shopLayout;
	private TextView shopNameTv;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_clan_profile);
		
		clanEntity = (ClanEntity.Entity) getIntent().getSerializableExtra("DATA");
		
	}

	@Override
	protected void findViews() {
		clanIconView = (ImageView) findView(R.id.clan_icon);
		clanNameView = (TextView) findView(R.id.name);

		creatorIconView = (ImageView) findView(R.id.clan_creator_icon);
		badgeView = (View) findView(R.id.badge);
		
		gridView = (GridView) findView(R.id.clan_member_images);
		gridView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener returns true for every event, so the grid never handles touches
				// itself. A finger lifting anywhere on it opens the member list instead of
				// selecting a cell.
				if(event.getAction() == MotionEvent.ACTION_UP){
					showMember();
				}
				return true;
			}
			
		});

		postNumView = (TextView) findView(R.id.post_num);
		introTextView = (TextView) findView(R.id.intro);
		
		operateClanView = (ImageView) findView(R.id.operate_clan_icon);
		editView = findView(R.id.edit);
		editView.setOnClickListener(this);
		operateClanLayoutView = findView(R.id.operate_clan_layout);
		
		shopLayout = findView(R.id.shopLayout);
		shopNameTv = (TextView) findView(R.id.shopNameTv);
		
		// A shop_id of 0 means no linked shop, so the row is hidden. The shop name is only filled
		// in when the shop object is also present.
		if(clanEntity.shop_id == 0){
			shopLayout.setVisibility(View.GONE);
		}else{
			shopLayout.setVisibility(View.VISIBLE);
			if(clanEntity.shop != null){
				shopNameTv.setText(clanEntity.shop.name);
			}
		}
	}

	@Override
	protected void setEvents() {
		findView(R.id.cancel).setOnClickListener(this);
		findView(R.id.clan_creator).setOnClickListener(this);
		findView(R.id.clan_member_layout).setOnClickListener(this);
		findView(R.id.post_layout).setOnClickListener(this);
		operateClanLayoutView.setOnClickListener(this);
		shopLayout.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		// Stops before any field is read when the extra was missing, leaving the views unfilled.
		if (clanEntity == null) {
			showToast(R.string.data_error);
			return;
		}
		
		// Relation 1 shows the edit button and hides join/quit, relation 2 offers quit, and any
		// other value offers join. onClick makes the same 2-versus-other split.
		if(clanEntity.relation == 1){
			editView.setVisibility(View.VISIBLE);
			operateClanLayoutView.setVisibility(View.GONE);
 		}else if(clanEntity.relation == 2){
 			editView.setVisibility(View.GONE);
 			operateClanLayoutView.setVisibility(View.VISIBLE);
 			operateClanView.setImageResource(R.drawable.quit_clan);
 		}else{
 			editView.setVisibility(View.GONE);
 			operateClanLayoutView.setVisibility(View.VISIBLE);
 			operateClanView.setImageResource(R.drawable.join_clan);
 		}

		// getDimension returns pixels, and the same value is passed as both size arguments to
		// getImageUrl.
		int unit = (int) this.getResources().getDimension(R.dimen.category_icon);
		String avatarUrl = ApiUrls.getImageUrl(clanEntity.avatar, unit, unit);
		MyPicasso.with(getBaseContext()).load(avatarUrl)
				.placeholder(R.drawable.default_portrait)
				.error(R.drawable.default_portrait).fit()
				.tag(getBaseContext()).into(clanIconView);

		clanNameView.setText(clanEntity.name);

		// 族长头像
		unit = (int) this.getResources().getDimension(R.dimen.dimension_36);
		avatarUrl = ApiUrls.getImageUrl(clanEntity.creator.avatar, unit, unit);
		MyPicasso.with(getBaseContext()).load(avatarUrl)
				.placeholder(R.drawable.default_portrait)
				.error(R.drawable.default_portrait).fit()
				.tag(getBaseContext()).into(creatorIconView);

		if (clanEntity.creator.is_coach == 1) {
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
		// 族人头像
		refreshMembers();

		postNumView.setText("" + clanEntity.feeds_count);
		introTextView.setText(clanEntity.intro);
	}
	
	/**
	 * Requests 10 members but keeps at most maxMemberSize of them for the grid.
	 */
	private void refreshMembers(){
		String url = "clan/clan/members";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("clan_id", clanEntity.id);
		params.put("count", 10);
		
		MyAsyncHttpClient.get(url, params, new BaseAHRHandler() {

			@Override
			public void onSuccess(String t) {
				try {
					ClanMembersEntity list = (ClanMembersEntity) ClanProfileActivity.this.gson.fromJson(t, ClanMembersEntity.class);
					ArrayList<User> users = new ArrayList<User>();
					
					int size = 0;
					for (ClanMembersEntity.Member member : list.data) {
						User user = new User();
						user.is_coach = member.user.is_coach;
						user.setAvatar(member.user.avatar);
						user.setNickname(member.user.nickname);
						users.add(user);
						// The test runs after each add. When the counter reads 6, the seventh user
						// has just been added, so the loop stops there.
						if(size++ >= maxMemberSize - 1){
							break;
						}
					}
					
					// The last slot shows the total member count instead of an avatar
					int userSize = users.size();
					// Only when the grid is full and the clan has at least 7 members is the
					// seventh cell swapped for a User whose avatar holds the count. With
					// members_count 23, that cell's avatar is "23".
					if (userSize == maxMemberSize && clanEntity.members_count >= maxMemberSize) {
						User user = new User();
						user.setAvatar("" + clanEntity.members_count);
						users.set(users.size() - 1, user);
					}
					
					FollowUsersAdapter adapter = new FollowUsersAdapter(users){
						
						@Override
						public int getLayout(int position) {
							String avatar = ((User) getItem(position)).getAvatar();
							// A digits-only avatar marks the count cell built above, so it gets
							// the text layout. Avatar values go to the icon layout.
							if(TextUtils.isDigitsOnly(avatar)){
								return textLayout;
							}else{
								return iconLayout;
							}
						}
					};
					
					adapter.setIconLayout(R.layout.follow_cycle_image);
					adapter.setTextLayout(R.layout.follow_cycle_text);
					
					gridView.setAdapter(adapter);
				} catch (Exception e) {
					showToast(R.string.data_error);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.edit:
			// The edit screen receives the current entity with from set to modify, and this screen
			// is then finished.
			Intent intent1 = new Intent(baseAct, CreateTribeActivity.class);
			intent1.putExtra("from", "modify");
			intent1.putExtra("data", clanEntity);
			startActivity(intent1);
			finish();
			break;
		case R.id.clan_creator: {
			ClanEntity.Entity.Creator user = clanEntity.creator;
			Intent intent = new Intent(baseAct, FollowProfileActivity.class);
			intent.putExtra("U_ID", user.uid);
			intent.putExtra("NICKNAME", user.nickname);
			startActivity(intent);
			break;
		}
		case R.id.clan_member_layout: {
			showMember();
			break;
		}
		// The post row only closes this screen.
		case R.id.post_layout:
			finish();
			break;
		case R.id.operate_clan_layout: {
			if(clanEntity.relation == 2){
				quitClanConfirm();
			}else{
				joinClan();
			}
			break;
		}
		case R.id.shopLayout:
			// Checks shop_id again because clanEntity may have been replaced by a download since
			// findViews ran.
			if(clanEntity != null && clanEntity.shop_id != 0){
				Intent intent = new Intent(baseAct, ShopDetailActivity.class);
				intent.putExtra("ID", clanEntity.shop_id);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Passes the clan id as "ID" and a title made of the member string with the count in
	 * parentheses. For example, members_count 23 adds "(23)".
	 */
	private void showMember() {
		Intent intent = new Intent(baseAct, ClanMemberListActivity.class);
		intent.putExtra("ID", clanEntity.id);
		String title = getResources().getString(R.string.clan_member);
		title = title + "(" + clanEntity.members_count + ")";
		intent.putExtra("TITLE", title);
		startActivity(intent);
	}

	/**
	 * Quitting asks for confirmation first. The positive button dismisses the dialog and then
	 * calls quitClan, while the negative one only dismisses it.
	 */
	private void quitClanConfirm() {
		CustomAlertDialog alertDialog = new CustomAlertDialog(this,
				CustomAlertDialog.DialogStyle.ALERT);
		Resources res = getResources();
		alertDialog
				.setMessage(res.getString(R.string.quit_clan_confirm))
				.setCustomTitle(res.getString(R.string.alert_title))
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								quitClan();
							}
				}).setNegativeButton(R.string.cancel, 
						new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
				}).show();
	}
	
	private void quitClan() {
		showLoadingDialog();
		String url = "clan/clan/quit";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("clan_id", clanEntity.id);
		
		MyAsyncHttpClient.post(url, params, new BaseAHRHandler() {

			@Override
			public void onSuccess(String t) {
				// Toasts use the application context rather than this activity.
				Context context = IgniteApplication.getInstance().getContext();
				try {
					Toast.makeText(context, R.string.quit_tribe_success, Toast.LENGTH_SHORT).show();
					// The relation is set locally before the reload, so the next click still takes
					// the join branch even if the detail request fails. Both flags are stored
					// through Config.putCache.
					clanEntity.relation = 0;
					Config.putCache("my_tribe_refresh", true);
					Config.putCache("CLAN_DETAIL_REFRESH", true);
					// The loading dialog stays open across both requests, and downloadClanDetail
					// closes it after onComplete has run initDatas.
					downloadClanDetail(new OnComplete() {
						
						@Override
						public void success(String key) {
							initDatas();
						}
					});
				} catch (Exception e) {
					Toast.makeText(context, R.string.data_error, Toast.LENGTH_SHORT).show();
					cancelDialog();
				}
			}

			@Override
			public void onException(String t) {
				super.onException(t);
				// Each failure path closes the loading dialog, because no later callback in this
				// chain would.
				cancelDialog();
			}

			@Override
			public void onFailure(int statusCode) {
				super.onFailure(statusCode);
				cancelDialog();
			}
			
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any loading dialog when the screen leaves the foreground.
		cancelDialog();
	}
	
	/**
	 * Works like quitClan but sets relation to 2, which initDatas shows as the quit icon.
	 */
	private void joinClan(){
		showLoadingDialog();
		String url = "clan/clan/join";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("clan_id", clanEntity.id);
		
		MyAsyncHttpClient.post(url, params, new BaseAHRHandler() {

			@Override
			public void onSuccess(String t) {
				try {
					Toast.makeText(baseAct, R.string.join_tribe_success, Toast.LENGTH_SHORT).show();
					clanEntity.relation = 2;
					Config.putCache("my_tribe_refresh", true);
					Config.putCache("CLAN_DETAIL_REFRESH", true);
					downloadClanDetail(new OnComplete() {
						
						@Override
						public void success(String key) {
							initDatas();
						}
					});
				} catch (Exception e) {
					Toast.makeText(baseAct, R.string.data_error, Toast.LENGTH_SHORT).show();
					cancelDialog();
				}
			}

			@Override
			public void onException(String t) {
				super.onException(t);
				cancelDialog();
			}

			@Override
			public void onFailure(int statusCode) {
				super.onFailure(statusCode);
				cancelDialog();
			}
			
		});
	}
	
	private void downloadClanDetail(final OnComplete onComplete){
		
		// Fetches the clan by id and replaces clanEntity with the response's data field, then runs
		// onComplete before closing the loading dialog. A parse failure shows an error toast and
		// leaves clanEntity unchanged.
		String url = "clan/" + clanEntity.id;
		MyAsyncHttpClient.get(url, new BaseAHRHandler() {

			@Override
			public void onSuccess(String t) {
				try {
					clanEntity = ClanProfileActivity.this.gson.fromJson(t, ClanEntity.class).data;
					onComplete.success(null);
					cancelDialog();
				} catch (Exception e) {
					showToast(R.string.data_error);
					cancelDialog();
				}
			}

			@Override
			public void onException(String t) {
				super.onException(t);
				cancelDialog();
			}

			@Override
			public void onFailure(int statusCode) {
				super.onFailure(statusCode);
				cancelDialog();
			}
			
		});
	}
}
