/*
 * Shows a clan's members as a paged, pull-to-refresh list built on the feed user list screen.
 * getData fetches one page per call using the page counter. On the first page it also inserts two
 * synthetic label rows whose uid is Integer.MIN_VALUE: one at the top and one before the first
 * member with role 2. getView draws those label rows with a divider layout and every other row
 * through the parent's user row. Pulling down resets the counter so the next load starts again at
 * page 1.
 */
package com.android.ignite.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseRefreshListActivity;
import com.android.ignite.model.bo.profile.UserItem;
import com.android.ignite.model.entity.ClanMembersEntity;
import com.android.ignite.server.feed.FeedServer;
import com.android.ignite.ui.activity.feed.FeedUsersListActivity;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;

public class ClanMemberListActivity extends FeedUsersListActivity{

	/**
	 * Next page to request. It starts at 1, getData advances it after each non-empty page, and a
	 * downward pull resets it.
	 */
	private int page = 1;
	
	@Override
	protected void initListView() {
		super.initListView();

		// Each member request asks the server for up to 50 rows.
		page_size = 50;
		
		BaseRefreshListActivity.PullListener pullListener = new BaseRefreshListActivity.PullListener() {

			@Override
			public void onRefreshUp() {
				
			}

			@Override
			public void onRefreshDown() {
				page = 1;
			}
		};
		
		setPullListener(pullListener);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			Object object) {
		ClanMembersEntity.Member item = (ClanMembersEntity.Member) object;
		UserItem userItem = getUserItem(item);
		
		// Section header rows carry Integer.MIN_VALUE as uid
		if(userItem.getUid() == Integer.MIN_VALUE){
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.gray_divider, parent, false);
			}
			TextView text = (TextView) ViewFinder.findViewCached(convertView, R.id.text);
			text.setText(userItem.getNickname());
		}else{
			convertView = super.getView(position, convertView, parent, object);
			
			// Role 1 rows and the final row get the gray underline, and every other member row
			// gets under_line5.
			if(item.role == 1){
				convertView.setBackgroundResource(R.drawable.underline_line_gray);
			}else{
				if(position == adapter.getCount() - 1){
					convertView.setBackgroundResource(R.drawable.underline_line_gray);
				}else{
					convertView.setBackgroundResource(R.drawable.under_line5);
				}
			}
		}
		
		return convertView;
	}

	@Override
	public BaseAdapter getAdapter() {
		return new UserAdapterExt();
	}

	class UserAdapterExt extends FeedUsersListActivity.UserAdapter{
		
		@Override
		public boolean isEnabled(int position) {
			// Rows whose view type is 0 are reported as disabled, so tapping them does nothing.
			if(getItemViewType(position) == 0){
				return false;
			}else{
				return true;
			}
		}
		
	}
	
	@Override
	protected UserItem getUserItem(Object obj) {
		ClanMembersEntity.Member item = (ClanMembersEntity.Member)obj;
		return item.getUserItem();
	}
	
	@Override
	public ArrayList getData(BaseRefreshListActivity.PageParams params) throws Exception {
		ArrayList<ClanMembersEntity.Member> users = FeedServer.getClanMembers(id, page, page_size);
		
		if(page == 1){
			ClanMembersEntity entity = new ClanMembersEntity();
			ClanMembersEntity.Member headLabel = entity.new Member();
			ClanMembersEntity.Member.User headUser = headLabel.new User();
			headLabel.user = headUser;
			headUser.uid = Integer.MIN_VALUE;
			headUser.nickname = "酋长";
			ClanMembersEntity.Member normalLabel = entity.new Member();
			ClanMembersEntity.Member.User normalUser = normalLabel.new User();
			normalLabel.user = normalUser;
			normalUser.uid = Integer.MIN_VALUE;
			normalUser.nickname = "族人";
			
			users.add(0, headLabel);
			for(ClanMembersEntity.Member member : users){
				if(member.role == 2){
					// The break is required: inserting while the for-each iterator is live would
					// make its next step throw ConcurrentModificationException. For members with
					// roles 1, 1, 2, the list is [top label, r1, r1, r2], so the label goes in at
					// index 3, just before the role-2 member.
					users.add(users.indexOf(member), normalLabel);
					break;
				}
			}
		}
		
		// On page 1 the list always holds at least the top label, so the counter moves on even
		// when the server returned no members.
		if(users.size() > 0){
			page ++;
		}
		
		return users;
	}

	@Override
	protected void friendshipsSuccessful() {
		adapter.notifyDataSetChanged();
	}
}
