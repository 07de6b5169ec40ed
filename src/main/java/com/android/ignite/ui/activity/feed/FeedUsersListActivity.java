/*
 * Lists the users attached to one feed, identified by the "ID" intent extra, and lets the viewer
 * open a user's profile or follow or unfollow them. getData pulls up to 200 users per page from
 * FeedService, and UserAdapter hands each row back to this activity's getView, which fills a
 * UserItemView. Follow changes travel through baseHandler: message 55000 reaches friendships(),
 * which posts FRIENDSHIPS directly or wraps it in a 4443 message with a confirmation text.
 * FRIENDSHIPS then starts an AsyncTask that calls UserApi and updates the item's follow status. A
 * successful change ends in friendshipsSuccessful(), which posts 30303 carrying the feed id.
 */
package com.android.ignite.ui.activity.feed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.api.feed.FeedService;
import com.android.ignite.api2.UserApi;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.base.BaseRefreshListActivity;
import com.android.ignite.model.bo.profile.UserItem;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.view.profile.UserItemView;
import com.android.ignite.utils.TextViewUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class FeedUsersListActivity extends BaseRefreshListActivity {
    /**
     * Message code that handleMessage turns into the follow/unfollow task; friendships() also
     * passes it as arg1 of the 4443 confirmation message.
     */
    public static final int FRIENDSHIPS = 13;
    public TextView titleView;
    /**
     * Feed id from the "ID" extra, -1 when absent; used as the query key in getData and as both
     * arguments of the 30303 message.
     */
    protected int id;

    @Override
    public BaseAdapter getAdapter() {
        return new UserAdapter();
    }

    /**
     * Reuses convertView when the list supplies one, otherwise inflates getItemViewLayout(), whose
     * root must be a UserItemView for the cast below. The UserItem is stored as the view's tag so
     * the item click listener can read it back without a position lookup.
     */
    public View getView(int position, View convertView, ViewGroup parent, Object object) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(getItemViewLayout(), parent, false);
        }
        UserItemView userView = (UserItemView) convertView;
        userView.set(getUserItem(object));
        // Gives the row this activity's handler so the row can post messages that handleMessage
        // receives.
        userView.setHandler(baseHandler);
        convertView.setTag(getUserItem(object));
        return convertView;
    }

    /**
     * Overridable hook that maps a list element to a UserItem; the default cast throws
     * ClassCastException if the list holds any other type.
     */
    protected UserItem getUserItem(Object object) {
        return (UserItem) object;
    }

    protected int getItemViewLayout() {
        return R.layout.user_item2;
    }

    @Override
    protected void handleMessage(Message message) {
        super.handleMessage(message);

        switch (message.what) {
            case 55000:
                friendships(message);
                break;
            case FRIENDSHIPS:
                UserItem userItem = (UserItem) message.obj;
                // Runs the network call off the UI thread and changes the item's follow status in
                // place, so the row shows the new state once it is redrawn.
                new AsyncTask<UserItem, Void, Result>() {

                    @Override
                    protected Result doInBackground(UserItem... userItems) {
                        UserItem userItem = userItems[0];
                        Result result = new Result();
                        try {
                            // Statuses 1 and 3 lead to unfollow and reset to 0; any other status
                            // follows. For example, status 0 calls followUser, and a return of 3
                            // stores 3 while any other return stores 1.
                            int status = userItem.getFollow_status();
                            // 1 and 3 mean the user is already followed: unfollow
                            if (status == 1
                                    || status == 3) {
                                UserApi.unfollowUser(userItem.getUid());
                                userItem.setFollow_status(0);
                            } else {
                                int result_status = UserApi.followUser(userItem
                                        .getUid());
                                if (result_status == 3) {
                                    userItem.setFollow_status(3);
                                } else {
                                    userItem.setFollow_status(1);
                                }
                            }
                        } catch (Exception e) {
                            // On any failure the result carries success false, a show flag taken
                            // only from an APPException, and a message: the network-error string
                            // for an IOException, otherwise the exception message passed through
                            // TextViewUtil.
                            result.setSuccess(false);
                            if (e instanceof APPException)
                                result.setShow(((APPException) e).isShowError());
                            if (e instanceof IOException)
                                result.setResult(getString(R.string.net_exception));
                            else
                                result.setResult(TextViewUtil.getString(getBaseContext(), e.getMessage()));
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Result result) {
                        super.onPostExecute(result);
                        // Runs on the UI thread; a failure shows a toast only when the show flag
                        // is set, otherwise it stays silent.
                        if (result.isSuccess()) {
                            friendshipsSuccessful();
                        } else {
                            if (result.isShow()) {
                                String error = (String) result.getResult();
                                showToast(error);
                            }
                        }
                    }

                }.execute(userItem);
                break;
        }
    }

    protected void friendships(Message msg) {
        final UserItem user = (UserItem) msg.obj;
        // Unfollowing (status 1 or 3) goes through a 4443 message carrying the confirmation text
        // and the user, with FRIENDSHIPS as arg1. Following posts FRIENDSHIPS at once.
        if (user.getFollow_status() == 1
                || user.getFollow_status() == 3) {
            // ask for confirmation before unfollowing
            baseHandler.obtainMessage(
                    4443,
                    FRIENDSHIPS,
                    0,
                    new Object[]{getString(R.string.destroy_follow_confirm),
                            user}).sendToTarget();
        } else {
            baseHandler.obtainMessage(FRIENDSHIPS, user).sendToTarget();
        }
    }

    protected void friendshipsSuccessful() {
        // Posts 30303 with the feed id as both arg1 and arg2; subclasses can override this to
        // react differently.
        baseHandler.obtainMessage(30303, id, id).sendToTarget();
    }

    /**
     * These accessors feed the click listener and can be overridden when the list holds a type
     * other than UserItem.
     */
    protected String getAvatar(Object userItem) {
        return ((UserItem) userItem).getAvatar();
    }

    protected String getNickname(Object userItem) {
        return ((UserItem) userItem).getNickname();
    }

    protected int getUid(Object userItem) {
        return ((UserItem) userItem).getUid();
    }

    @Override
    protected void initListView() {
        // Page size 200 is what getData passes to getFeedUsers.
        page_size = 200;
        super.initListView();
        commonListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The tag is the UserItem set in getView, so the uid, avatar and nickname
                        // come straight from the tapped row.
                        Object userItem = view.getTag();
                        int uid = getUid(userItem);
                        String avatar = getAvatar(userItem);
                        String nickname = getNickname(userItem);
                        Intent intent = new Intent(FeedUsersListActivity.this,
                                FollowProfileActivity.class);
                        // Records the tapped position on the list view under R.id.position before
                        // opening the profile.
                        commonListView.setTag(R.id.position, position);
                        intent.putExtra("U_ID", uid);
                        intent.putExtra("AVATAR", avatar);
                        intent.putExtra("NICKNAME", nickname);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                this.finish();
                break;
            default:
                break;

        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_user_list);
        findViewById(R.id.cancel).setOnClickListener(this);

        Intent intent = getIntent();
        id = intent.getIntExtra("ID", -1);

        // The title view is looked up and set only for a non-empty title, so titleView stays null
        // otherwise.
        String title = getIntent().getStringExtra("TITLE");
        if (!TextUtils.isEmpty(title)) {
            titleView = (TextView) findViewById(R.id.title);
            titleView.setText(title);
        }
    }

    @Override
    public ArrayList getData(PageParams pageParams)
            throws Exception {
        // Fetches one page of users for this feed id, using the base class's page index.
        return FeedService.getFeedUsers(id, page_size,
                pageParams.pageIndex);
    }

    /**
     * Keeps the row logic in the outer activity: every list call reads the shared list field, and
     * getView delegates to the activity.
     */
    public class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return FeedUsersListActivity.this.getView(position, convertView,
                    parent, getItem(position));
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Rows whose uid is Integer.MIN_VALUE get view type 0 and all others type 1, which keeps
         * recycled views within their own type.
         */
        @Override
        public int getItemViewType(int position) {
            return FeedUsersListActivity.this.getUserItem(list.get(position))
                    .getUid() == Integer.MIN_VALUE ? 0 : 1;
        }
    }
}
