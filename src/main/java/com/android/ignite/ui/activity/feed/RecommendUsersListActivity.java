/*
 * Shows recommended users split into groups, with a horizontal strip of group tabs above a
 * ViewPager that holds one pull-to-refresh list per group. initDatas fetches the groups from
 * "suggest/user_group". On success it sizes the per-group list-view and user-list arrays and then
 * attaches the pager adapter, so those arrays are null until that response arrives. Each page's
 * list is created lazily and, on refresh, fetches "suggest/users" for its group id, replaces that
 * group's list and notifies its adapter. Tab clicks and page swipes both write currentPosition,
 * which drives the tab highlight and the strip's scroll offset.
 */
package com.android.ignite.ui.activity.feed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.model.bo.feed.UserGroupListEntity;
import com.android.ignite.model.bo.profile.UserItem;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.ViewFinder;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendUsersListActivity extends FeedUsersListActivity{
    ViewPager viewPager;
    HorizontalListView groupsListView;
    GroupsAdapter groupsAdapter;
    ArrayList<UserGroupListEntity.UserGroupEntity> userGroups = new ArrayList<UserGroupListEntity.UserGroupEntity>();
    /**
     * One user list per group, indexed like userGroups; an entry stays null until that group's
     * first refresh response replaces it.
     */
    ArrayList<UserItem>[] usersListArray;
    /**
     * Lazily filled list views per group index, kept across pager destroy and instantiate so each
     * page keeps its adapter and listeners.
     */
    CommonListView listViews[];
    /**
     * Selected group index, read by the tab highlight in GroupsAdapter, by onResume and by
     * friendshipsSuccessful.
     */
    int currentPosition = 0;
    /**
     * When true, GroupsAdapter.getView stretches every tab so the tabs split the screen width
     * evenly; it is set only after a post-layout check finds that all tabs already fit.
     */
    boolean needCalculateGroupWidth = false;


    @Override
    protected void setLayout() {
        MobclickAgent.onEvent(IgniteApplication.getInstance(),"um_recommend");
        setContentView(R.layout.activity_recommend_friends);
        // Clears the follow-change marker on entry so onResume reacts only to values cached while
        // this screen exists.
        Config.removeCache("FOLLOW_CHANGE");
    }
    @Override
    protected void setEvents() {
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    protected void initListView() {

    }

    @Override
    protected void findViews() {
        groupsListView = (HorizontalListView) findViewById(R.id.group);
        groupsAdapter = new GroupsAdapter();
        groupsListView.setAdapter(groupsAdapter);
        groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before setCurrentItem, so onPageSelected then sees oldPosition equal to the
                // new position and skips both scroll adjustments, because the tab the user tapped
                // is already visible.
                currentPosition = position;
                groupsAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(position);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                int oldPosition = currentPosition;
                currentPosition = position;
                selectedPage(currentPosition);

                // top_bar_height is the fallback tab width when the selected tab has no view;
                // dimension_30 is the gap between tabs.
                float groupWidth = getResources().getDimension(R.dimen.top_bar_height);
                float groupMargin = getResources().getDimension(R.dimen.dimension_30);

                float listViewRightMargin = getResources().getDimension(R.dimen.dimension_15);

                groupsListView.setSelection(currentPosition);
                // Moving right shifts the strip's target offset by the selected tab width plus one
                // gap (e.g. 120 + 30 = 150), or by the fallback width without a view; it scrolls
                // only when the tab's right edge is within listViewRightMargin of the screen edge,
                // or when there is no view.
                if (oldPosition < currentPosition){
                    View child = groupsListView.getSelectedView();
                    if(child != null){
                        groupsListView.mNextX += child.getWidth();
                        groupsListView.mNextX += (int)groupMargin;
                    }else{
                        groupsListView.mNextX += (int)groupWidth;
                    }
                    if(child == null || Config.getScreenWidth() <= child.getRight()+listViewRightMargin){
                        groupsListView.scrollTo(groupsListView.mNextX);
                    }
                }else if(oldPosition > currentPosition){
                    View child = groupsListView.getSelectedView();
                    if(child!=null){
                        groupsListView.mNextX -= child.getWidth();
                        groupsListView.mNextX -= (int)groupMargin;
                    }else{
                        groupsListView.mNextX -= (int)groupWidth;
                    }
                    if(child == null || child.getLeft() <= listViewRightMargin){
                        groupsListView.scrollTo(groupsListView.mNextX);
                    }
                }
                groupsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        initUserGroups();
    }

    /**
     * Attaches a UserAdapterExt for this page on first use, then returns the data adapter,
     * unwrapping it when the ListView has wrapped it in a HeaderViewListAdapter for header or
     * footer rows; on IndexOutOfBoundsException it returns null.
     */
    private BaseAdapter getAdapter(int position){
        CommonListView listView = getListView(position);
        ListAdapter adapter = listView.getAdapter();
        if(adapter == null){
            adapter = new UserAdapterExt(position);
            listView.setAdapter(adapter);
        }
        BaseAdapter baseAdapter;
        if (adapter instanceof HeaderViewListAdapter) {
            try {
                baseAdapter = (BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                baseAdapter = null;
            }
        } else {
            baseAdapter = (BaseAdapter) adapter;
        }
        return baseAdapter;
    }

    /**
     * Requires listViews to be sized by initUserGroups first. The view is inflated with no parent
     * so that the pager can add it, and both listeners are attached only once, when the view is
     * first created.
     */
    final CommonListView getListView(final int position) {
        CommonListView listView = listViews[position];
        if(listView==null)
        {
            listView = (CommonListView) LayoutInflater.from(this.getBaseContext())
                    .inflate(R.layout.common_listview, null);
            listViews[position] = listView;

            listView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshListView(position);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The inner position parameter shadows the page index; the user's data is read
                    // from the clicked row's tag, not from the adapter, and its uid, avatar and
                    // nickname are passed to FollowProfileActivity.
                    Object data = view.getTag();
                    int uid = getUid(data);
                    String avatar = getAvatar(data);
                    String nickname = getNickname(data);

                    Intent intent = new Intent(RecommendUsersListActivity.this, FollowProfileActivity.class);
                    intent.putExtra("U_ID", uid);
                    intent.putExtra("AVATAR", avatar);
                    intent.putExtra("NICKNAME", nickname);
                    RecommendUsersListActivity.this.startActivity(intent);
                }
            });
        }
        return listView;
    }

    final void notifyDataSetChanged(int position){
        BaseAdapter adapter = getAdapter(position);
        adapter.notifyDataSetChanged();
    }

    private void initUserGroups(){
        SignedHttpClient.requestGet("suggest/user_group", new JsonResponseHandler(){
            @Override
            public void onSuccess(String data) {
                try{
                    UserGroupListEntity userGroupListEntity = JsonUtils.fromJson(data, UserGroupListEntity.class);
                    // Both arrays are sized before selectedPage and setAdapter run, because both
                    // index into listViews and usersListArray.
                    userGroups = userGroupListEntity.data;
                    groupsAdapter.notifyDataSetChanged();
                    int userGroupSizes = userGroups.size();
                    listViews = new CommonListView[userGroupSizes];
                    usersListArray = (ArrayList<UserItem>[])new ArrayList[userGroupSizes];
                    // At start currentPosition is 0 and its list entry is still null, so this
                    // requests the first page's load.
                    selectedPage(currentPosition);
                    viewPager.setAdapter(new ViewPagerAdapter());
                }catch(Exception e){
                    showToast(R.string.data_error);;
                }
            }
        });
    }

    final void refreshListView(final int position) {
        // position is a page index, so it must be below userGroups.size().
        UserGroupListEntity.UserGroupEntity userGroup = userGroups.get(position);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("group_id", userGroup.id);

        SignedHttpClient.requestGetWithParamsDefault("suggest/users", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(String data) {
                // The finally block sends the finish message whether parsing succeeds or throws,
                // so the list's refresh always reaches its end.
                try {
                    JSONObject object = new JSONObject(data);
                    JSONArray jArray = object.optJSONArray("data");

                    ArrayList<UserItem> userList = new ArrayList<UserItem>();
                    // Stored before parsing, so a response that fails partway still leaves a
                    // non-null list holding the users read so far; UserAdapterExt.getCount
                    // dereferences this entry.
                    usersListArray[position] = userList;
                    if (jArray != null) {
                        for (int i = 0, size = jArray.length(); i < size; i++) {
                            final JSONObject jsonObject = jArray.getJSONObject(i);
                            // The suggestion's id is stored as the user's cursor, and has_next is
                            // fixed at 0 for every item.
                            int suggestId = jsonObject.optInt("id");

                            // A suggestion without a "user" object throws here; the catch shows a
                            // toast, and the users added before it are kept.
                            JSONObject userObj = jsonObject.optJSONObject("user");
                            int uid = userObj.optInt("uid");
                            String _avatar = userObj.optString("avatar");
                            String nickname = userObj.optString("nickname");
                            String signature = userObj.optString("signature");
                            int followStatus = userObj.optInt("follow_status");
                            int isCoach = userObj.optInt("is_coach");
                            int isExpert = userObj.optInt("is_expert");

                            UserItem user = new UserItem();
                            user.setUid(uid);
                            user.setHas_next(0);
                            user.setCursor(suggestId);
                            user.setAvatar(_avatar);
                            user.setNickname(nickname);
                            user.setFollow_status(followStatus);
                            user.setSignature(signature);
                            user.is_coach = isCoach;
                            user.is_expert = isExpert;
                            userList.add(user);
                        }
                    }
                    notifyDataSetChanged(position);
                } catch (Exception e) {
                    showToast(R.string.data_error);
                }finally {
                    // tell the base handler that refreshing this list has finished
                    baseHandler.obtainMessage(95095, getListView(position)).sendToTarget();
                }
            }
        });
    }
    /**
     * Requests a load only while the page's list is unfetched (no array or a null entry); a
     * fetched list, even an empty one, is not reloaded here.
     */
    final void selectedPage(int int_rank){

        if(usersListArray==null || usersListArray[int_rank]==null || usersListArray[int_rank].size()<0){
            // ask the base handler to load data for this page
            baseHandler.obtainMessage(93093,getListView(int_rank)).sendToTarget();
        }
    }

    @Override
    protected void upLoading() {

    }

    /**
     * Pages are the cached list views; destroyItem only detaches a view, so paging back re-adds
     * the same view with its data and listeners.
     */
    class ViewPagerAdapter extends PagerAdapter {
        public ViewPagerAdapter(){
            super();
        }
        @Override
        public int getCount() {
            return userGroups.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CommonListView listView = getListView(position);
            container.addView(listView);
            return listView;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView((View) object);
        }
    }

    /**
     * Bound to one group index and reads straight from usersListArray, so replacing that entry and
     * notifying is enough to show new data.
     */
    class UserAdapterExt extends FeedUsersListActivity.UserAdapter{
        private int position;
        public UserAdapterExt(int position){
            super();
            this.position = position;
        }
        @Override
        public int getCount() {
            return usersListArray[this.position].size();
        }
        @Override
        public Object getItem(int position) {
            return usersListArray[this.position].get(position);
        }
        @Override
        public int getItemViewType(int position) {
            return 1;
        }
    }

    class GroupsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return userGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserGroupListEntity.UserGroupEntity item = userGroups.get(position);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater
                        .inflate(R.layout.group_item, parent, false);
            }
            if(needCalculateGroupWidth){
                final int groupMargin = (int) getResources().getDimension(R.dimen.dimension_30);
                // Splits the screen evenly after subtracting one gap per tab; e.g. a 1080 px
                // screen, 30 px gap and 4 groups give (1080 - 120) / 4 = 240 px per tab.
                final int groupWidth = (Config.getScreenWidth() - groupMargin*this.getCount())/(this.getCount());
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.width = groupWidth;
                convertView.setLayoutParams(layoutParams);
            }

            TextView title = (TextView) ViewFinder.findViewCached(convertView, R.id.name);
            View line = ViewFinder.findViewCached(convertView, R.id.line);
            title.setText(item.name);
            if (position == currentPosition) {
                title.setTextColor(getResourceColor(R.color.orange));
                line.setVisibility(View.VISIBLE);
            } else {
                title.setTextColor(getResourceColor(R.color.darkgray));
                line.setVisibility(View.INVISIBLE);
            }

            convertView.setTag(R.id.data, item);

            return convertView;
        }

        /**
         * After every change, while even widths are off, a check runs after layout: if all tabs
         * are visible and the last one ends at least one gap before the screen edge, even widths
         * turn on and the adapter refreshes again; that nested call sees the flag set and posts
         * nothing more.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if(!needCalculateGroupWidth){
                groupsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        needCalculateGroupWidth = false;
                        if(GroupsAdapter.this.getCount()>0){
                            if(groupsListView.getFirstVisiblePosition() == 0 && groupsListView.getLastVisiblePosition() == GroupsAdapter.this.getCount()-1){
                                int lastChildRight = groupsListView.getChildAt(GroupsAdapter.this.getCount()-1).getRight();
                                int rightMargin = (int) getResources().getDimension(R.dimen.dimension_30);
                                if(lastChildRight <= Config.getScreenWidth()-rightMargin){
                                    needCalculateGroupWidth = true;
                                    GroupsAdapter.this.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null FOLLOW_CHANGE cache value requests a reload of the selected page.
        Object obj = Config.removeCache("FOLLOW_CHANGE");
        if (obj != null) {
            baseHandler.obtainMessage(93093, getListView(currentPosition)).sendToTarget();
        }
    }
    @Override
    protected void friendshipsSuccessful() {
        // Only the selected page's adapter is refreshed, so its rows pick up changed follow state.
        notifyDataSetChanged(currentPosition);
    }
    /**
     * Decorates each row built by the inherited getView: the last data row gets the underline
     * background and every other row under_line5. The count comes from the unwrapped adapter, so
     * header or footer rows do not shift which row counts as last.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent, Object data) {
        View view = super.getView(position, convertView, parent, data);
        ListView listView = (ListView)parent;
        ListAdapter listAdapter = listView.getAdapter();
        BaseAdapter baseAdapter;
        if (listAdapter instanceof HeaderViewListAdapter) {
            try {
                baseAdapter = (BaseAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                baseAdapter = null;
            }
        } else {
            baseAdapter = (BaseAdapter) listAdapter;
        }
        if(position == (baseAdapter.getCount() -1)){
            view.setBackgroundResource(R.drawable.underline);
        }else{
            view.setBackgroundResource(R.drawable.under_line5);
        }
        return view;
    }
}
