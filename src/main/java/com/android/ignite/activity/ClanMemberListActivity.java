/*
 * Lists a clan's members page by page with follow actions inherited from FeedUsersListActivity. On
 * page 1, getData inserts two header members whose uid is Integer.MIN_VALUE: one at the top and
 * one before the first member with role 2. getView draws those headers as gray dividers showing
 * their nickname and hands every other row to the parent view, then sets its background from role
 * and position. A downward pull resets page to 1.
 */
package com.android.ignite.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.entity.ClanMembersEntity;
import com.android.ignite.feed.activity.FeedUsersListActivity;
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.framework.base.PullListActivity;
import com.android.ignite.profile.bo.UserItem;
import com.android.ignite.util.ViewHolder;

import java.util.ArrayList;

/**
 * 部落成员列表
 */
public class ClanMemberListActivity extends FeedUsersListActivity {

    /**
     * Next member page to request; getData advances it and a downward pull resets it.
     */
    private int page = 1;

    @Override
    protected void initListView() {
        super.initListView();
        // Set after super.initListView, so member pages are requested 50 at a time.
        page_size = 50;
        setPullListener(new PullListActivity.PullListener() {

            @Override
            public void onRefreshUp() {
            }

            @Override
            public void onRefreshDown() {
                page = 1;
            }
        });
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent, Object object) {
        View view = convertView;
        UserItem userItem = getUserItem(object);
        // Integer.MIN_VALUE is the uid marking the header rows that getData inserts.
        if(userItem.getUid() == Integer.MIN_VALUE){
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.gray_divider, parent, false);
            }
            TextView textView = (TextView) ViewHolder.get(view, R.id.text);
            textView.setText(userItem.getNickname());
        }else{
            view = super.getView(position, convertView, parent, object);
            ClanMembersEntity.Member member = (ClanMembersEntity.Member)object;
            // Role 1 rows and the last row of the adapter get underline_line_gray; every other row
            // gets under_line5.
            if(member.role == 1){
                view.setBackgroundResource(R.drawable.underline_line_gray);
            }else {
                if(position == adapter.getCount() - 1){
                    view.setBackgroundResource(R.drawable.underline_line_gray);
                }else{
                    view.setBackgroundResource(R.drawable.under_line5);
                }
            }
        }

        return view;
    }

    class UserAdapterExt extends UserAdapter{

        @Override
        public boolean isEnabled(int position) {
            // Rows whose view type is 0 cannot be tapped.
            return getItemViewType(position) != 0;
        }
    }

    @Override
    public BaseAdapter getAdapter() {
        return new UserAdapterExt();
    }

    @Override
    protected UserItem getUserItem(Object object) {
        return ((ClanMembersEntity.Member)object).getUserItem();
    }

    @Override
    public ArrayList getData(PullListActivity.Item item) throws Exception {
        // Fetches one member page for the inherited id. On page 1, headers are added: fetched [A
        // role 1, B role 2, C role 2] becomes [header, A, header, B, C], and page moves to 2.
        ArrayList<ClanMembersEntity.Member> clanMembers = FeedServer.getClanMembers(id, page, page_size);
        if(page == 1){
            ClanMembersEntity clanMembersEntity = new ClanMembersEntity();

            ClanMembersEntity.Member member1 = clanMembersEntity.new Member();
            ClanMembersEntity.Member.User user1 = member1.new User();
            user1.uid = Integer.MIN_VALUE;
            user1.nickname = "酋长";
            member1.user = user1;

            ClanMembersEntity.Member member2 = clanMembersEntity.new Member();
            ClanMembersEntity.Member.User user2 = member2.new User();
            user2.uid = Integer.MIN_VALUE;
            user2.nickname = "族人";
            member2.user = user2;

            clanMembers.add(0, member1);
            // The loop stops right after the insert; going on would change the list during the
            // for-each, which fails on the next step.
            for(ClanMembersEntity.Member member : clanMembers) {
                if(member.role == 2){
                    clanMembers.add(clanMembers.indexOf(member), member2);
                    break;
                }
            }
        }
        // Page 1 always holds at least the first header, so page advances past 1 even when the
        // clan returns no members.
        if (clanMembers.size() > 0) {
            page++;
        }

        return clanMembers;
    }

    /**
     * 关注或取消某人成功
     */
    @Override
    protected void friendshipsSuccessful() {
        // After a follow or unfollow succeeds, the rows are redrawn so they reflect the new state.
        adapter.notifyDataSetChanged();
    }

}
