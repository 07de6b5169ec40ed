/*
 * Shows a pull-to-refresh list of users for the id passed in the intent, loaded 200 at a time from
 * FeedServer, and opens a profile when a row is tapped. Follow toggling runs through the base
 * handler. Message 55000 calls friendships, which either posts FRIENDSHIPS at once or, for users
 * already followed, posts message 4443 carrying a confirmation text. FRIENDSHIPS calls the follow
 * or unfollow endpoint on a background task and posts 30303 on success. Row objects reach the
 * click and adapter code through protected hooks that subclasses can override.
 */
package com.android.ignite.feed.activity;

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
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.base.PullListActivity;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.profile.bo.UserItem;
import com.android.ignite.profile.view.UserItemView;
import com.android.ignite.register.bo.Result;
import com.android.ignite.user.server.UserServer;

import java.io.IOException;
import java.util.ArrayList;

public class FeedUsersListActivity extends PullListActivity {
    /**
     * Handler message code that runs the follow toggle; it is also passed as arg1 along with the
     * confirmation message.
     */
    public static final int FRIENDSHIPS = 13;
    protected TextView titleView;
    /**
     * Target id from the ID extra, -1 if absent; it is used when loading data and in the success
     * message.
     */
    protected int id;

    @Override
    protected void initListView() {
        // Set before the base setup runs, so anything that setup reads from page_size already
        // holds 200.
        page_size = 200;
        super.initListView();
        commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {
                // The tag is the row's UserItem, set in getView; the hooks below turn it into the
                // uid, avatar and nickname passed as extras.
                Object object = view.getTag();
                int u_id = getUid(object);
                String avatar = getAvatar(object);
                String nickname = getNickname(object);
                Intent intent = new Intent(FeedUsersListActivity.this,
                        FollowProfileActivity.class);
                commonListView.setTag(R.id.position, position);
                intent.putExtra("U_ID", u_id);
                intent.putExtra("AVATAR", avatar);
                intent.putExtra("NICKNAME", nickname);
                startActivity(intent);
            }
        });
    }

    /**
     * These hooks cast the row object to UserItem. A subclass with another row type overrides them
     * together with getUserItem and getItemViewLayout.
     */
    protected String getNickname(Object object) {
        return ((UserItem) object).getNickname();
    }

    protected String getAvatar(Object object) {
        return ((UserItem) object).getAvatar();
    }

    protected int getUid(Object object) {
        return ((UserItem) object).getUid();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        // 55000 starts a follow toggle; FRIENDSHIPS carries it out.
        if (what == 55000) {
            friendships(msg);
        } else if (what == FRIENDSHIPS) {
            // The same UserItem instance is changed in the background, so the row's follow status
            // is updated in place.
            final UserItem userItem = (UserItem) msg.obj;
            new AsyncTask<UserItem, Void, Result>() {
                @Override
                protected Result doInBackground(UserItem... params) {
                    UserItem userItem = params[0];
                    Result result = new Result();
                    try {
                        int follow_status = userItem.getFollow_status();
                        // statuses 1 and 3 mean already followed
                        if (follow_status != 1 && follow_status != 3) {
                            // Following sets the status to 1; the else branch unfollows and sets
                            // it to 0. The status changes only after the server call returns, so a
                            // call that throws leaves it unchanged.
                            UserServer.friendshipsCreate(userItem.getUid());
                            userItem.setFollow_status(1);
                        } else {
                            UserServer.friendshipsDestory(userItem.getUid());
                            userItem.setFollow_status(0);
                        }
                    } catch (Exception e) {
                        // Nothing is written to the result on success, so onPostExecute then sees
                        // Result's initial state.
                        result.setSuccess(false);
                        if (e instanceof APPException) {
                            // Whether the error toast shows comes only from an APPException's own
                            // flag; for any other exception, show keeps Result's initial value.
                            boolean show = ((APPException) e).isShow();
                            result.setShow(show);
                        }
                        if (e instanceof IOException) {
                            // Network errors get a fixed message; other errors map the exception
                            // message through TextViewUtil.
                            String text = getString(R.string.net_exception);
                            result.setResult(text);
                        } else {
                            final Context context = FeedUsersListActivity.this.getBaseContext();
                            String message = e.getMessage();
                            String string = TextViewUtil.getString(context,
                                    message);
                            result.setResult(string);
                        }
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);
                    // Runs on the main thread, so posting messages and showing toasts are allowed
                    // here.
                    if (result.isSuccess()) {
                        friendshipsSuccessful();
                    } else {
                        boolean show = result.isShow();
                        if (show) {
                            String msg = (String) result.getResult();
                            showToast(msg);
                        }
                    }
                }
            }.execute(userItem);
        }
    }

    /**
     * Decides between toggling now and asking first. For an already followed user (status 1 or 3)
     * it posts 4443 with arg1 FRIENDSHIPS and an array holding the confirmation text and the item;
     * the third slot stays null. Any other status posts FRIENDSHIPS directly. Example: status 0
     * toggles at once, while status 3 goes through the confirmation message.
     */
    protected void friendships(Message msg) {
        UserItem userItem = (UserItem) msg.obj;
        if (userItem.getFollow_status() != 1 && userItem.getFollow_status() != 3) {
            baseHandler.obtainMessage(FRIENDSHIPS, userItem)
                    .sendToTarget();
        } else {
            Object[] obj = new Object[3];
            obj[0] = getString(R.string.destroy_follow_confirm);
            obj[1] = userItem;
            baseHandler
                    .obtainMessage(4443,
                            FRIENDSHIPS, 0, obj).sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Shared row builder. It reuses convertView when one is given, otherwise it inflates
     * getItemViewLayout, whose root must be a UserItemView. The row gets the item, the handler,
     * and the item as its tag for the click listener.
     */
    public View getView(int position, View convertView, ViewGroup parent, Object object) {

        if (convertView == null) {
            Context context = parent.getContext();
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(getItemViewLayout(), parent, false);
        }
        ((UserItemView) convertView)
                .set(getUserItem(object));
        ((UserItemView) convertView).setHandler(baseHandler);
        convertView.setTag(getUserItem(object));
        return convertView;
    }

    /**
     * Identity cast hook; a subclass can unwrap a different row type here.
     */
    protected UserItem getUserItem(Object object) {
        return (UserItem) object;
    }

    protected int getItemViewLayout() {
        return R.layout.user_item2;
    }

    @Override
    public ArrayList getData(Item item) throws Exception {
        // Loads one page for id, using page_size and the position held in item.
        return FeedServer.getFeedFavUser(id, page_size, item.position);
    }

    @Override
    public BaseAdapter getAdapter() {
        return new UserAdapter();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_user_list);
        findViewById(R.id.cancel).setOnClickListener(this);
        Intent intent = getIntent();
        // Falls back to -1 when the extra is missing.
        id = intent.getIntExtra("ID", -1);
        String title = intent.getStringExtra("TITLE");
        // The title view is looked up only when a title is given, so otherwise titleView stays
        // null.
        if (!TextUtils.isEmpty(title)) {
            titleView = (TextView) findViewById(R.id.title);
            titleView.setText(title);
        }
    }

    /**
     * Posts 30303 with id as both arg1 and arg2.
     */
    protected void friendshipsSuccessful() {
        baseHandler
                .obtainMessage(30303, id, id)
                .sendToTarget();
    }


    /**
     * Adapter over the base list; each row is built by the activity's getView.
     */
    public class UserAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            UserItem userItem = getUserItem(list.get(position));
            // A uid of Integer.MIN_VALUE makes a type 0 row and every other uid a type 1 row,
            // which keeps the two kinds in separate recycle pools.
            int type = userItem.getUid() == Integer.MIN_VALUE ? 0 : 1;
            return type;
        }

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
    }
}
