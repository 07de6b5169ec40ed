/*
 * Runs a friend-finding screen with two modes that share one layout. In recommend mode, lv_friend
 * shows three fixed entry rows followed by suggested users from "suggest/relation", loaded 15 per
 * page with pull-to-refresh and load-more. In search mode, commonListView shows users matching the
 * typed keyword, fetched by getData. Typing in editText posts a delayed message 30303 to
 * baseHandler with the keyword in PageParams.extra, and getData reads that extra. getData reports
 * empty or non-empty results back through an EMPTY message that handleMessage applies to
 * emptyView. Focus on the edit box switches to search mode, and the cancel button switches back to
 * recommend mode. Follow and unfollow taps update follow_status in place after the server replies.
 */
package com.android.ignite.ui.activity.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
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
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.adapter.base.MultiItemSupport;
import com.android.ignite.api2.UserApi;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.profile.UserItem;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.entity.ContactFriendResponseEntity.ContactFriendEntity;
import com.android.ignite.model.entity.SuggestEntity;
import com.android.ignite.ui.activity.AddContactFriendActivity;
import com.android.ignite.ui.activity.PromotionChanceActivity;
import com.android.ignite.ui.activity.feed.FeedUsersListActivity;
import com.android.ignite.ui.activity.feed.RecommendUsersListActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendsListActivity extends UsersListActivity {

    /**
     * Shows the "no users found" text for a search; only handleMessage sets its text and
     * visibility, and resetEditText hides it.
     */
    private TextView emptyView;

    private String keyword; // 查找关键字

    /**
     * Message code that getData posts to baseHandler; handleMessage uses it to take the text from
     * msg.obj and the visibility from msg.arg1.
     */
    private static final int EMPTY = 54210;

    // 清除图标
    View deleteText;

    /**
     * Visible only in recommend mode; onFocusChange reads this visibility to decide whether it
     * still has to switch to search mode.
     */
    View titleBarView;

    // 发现好友list
    CommonListView lv_friend;

    /**
     * 取消按钮
     */
    private View cancelView;

    // 编辑框
    EditText editText;

    /**
     * Adapter for the search results in list; built once in initDatas through getAdapter, and
     * notified by clear and resetEditText after list is emptied.
     */
    BaseAdapter adapter;

    /**
     * Holds the three header rows (viewType 1 to 3) first, then suggested users (viewType 4)
     * appended page by page.
     */
    MultiItemAdapter<ContactFriendEntity> contactAdapter;

    CommonListView listView;

    /**
     * One-based page number sent to "suggest/relation"; reset to 1 on pull-to-refresh and
     * incremented on load-more.
     */
    int page = 1;

    /**
     * Set while a suggestion request is in flight so initListDatas sends at most one at a time;
     * cleared only in onFinish.
     */
    boolean isLoading;

    /**
     * Marks a pull-to-refresh. onSuccess then replaces the list instead of appending, and onFinish
     * calls onRefreshComplete instead of onLoadMoreComplete.
     */
    boolean isRefresh;

    /**
     * Whether suggestions have returned users. It starts true and is set false once a response has
     * no users; nothing shown sets it back to true. It decides whether txt_friend is shown.
     */
    boolean flag = true;

    /**
     * Request parameters shared by every call here: initListDatas writes page and count, and
     * changeCareState writes target_id. Keys persist between calls, so target_id remains in later
     * suggestion requests too.
     */
    HashMap<String, Object> map;

    /**
     * Rebuilt for each suggestion response and then appended to contactAdapter as one batch.
     */
    ArrayList<ContactFriendEntity> contactList;

    /**
     * Scratch entry reused by the loop in getFriendListData; after a response it refers to the
     * last user mapped.
     */
    ContactFriendEntity entity;

    // 初始化标题
    final void addTitleView() {
        // Builds placeholder rows that carry only a viewType; convert renders types 1, 2 and 3 as
        // the fixed entry rows. Call this right after contactAdapter.clear() so the rows stay at
        // the top.
        ContactFriendEntity c1 = new ContactFriendEntity();
        c1.viewType = 1;

        ContactFriendEntity c2 = new ContactFriendEntity();
        c2.viewType = 2;

        ContactFriendEntity c3 = new ContactFriendEntity();
        c3.viewType = 3;

        contactAdapter.add(c1);
        contactAdapter.add(c2);
        contactAdapter.add(c3);
    }

    /**
     * 改变关注状态
     * 
     * @param i
     *            0: 关注 1:取消另关注 2: 双方关注 3: 互相关注
     */
    final void changeCareState(final boolean b, final ContactFriendEntity entity, final AdapterHelper helper,
            final int i) {
        // b picks follow (true) or unfollow (false), and i is the entry's follow_status before the
        // tap. Tracing onSuccess: follow from 0 gives 1, follow from 2 gives 3, unfollow from 1
        // gives 0, and unfollow from 3 gives 2. Any other pairing leaves the status untouched.
        // Nothing changes until the server answers, and no failure handling is added here.
        String uri = b ? "friendships/create" : "friendships/destory";
        map.put("target_id", entity.userId);

        SignedHttpClient.requestPost(uri, map, new JsonResponseHandler() {

            public void onSuccess(String body) {


                if (b) {
                    if (i == 0) {

                        entity.follow_status = 1;
                        helper.setBackgroundResource(R.id.follow, R.drawable.followed_round);
                    } else if (i == 2) {

                        entity.follow_status = 3;
                        helper.setBackgroundResource(R.id.follow, R.drawable.round_follow);
                    }
                } else {
                    if (i == 1) {

                        entity.follow_status = 0;
                        helper.setBackgroundResource(R.id.follow, R.drawable.add_round_follow);
                    } else if (i == 3) {

                        entity.follow_status = 2;
                        helper.setBackgroundResource(R.id.follow, R.drawable.followed_round);
                    }

                }

                // Re-runs convert for visible rows, which sets the drawable and click listener
                // again from the new follow_status.
                contactAdapter.notifyDataSetChanged();
            }

        });
    }

    // 处理好友数据
    private void getFriendListData() {
        SignedHttpClient.requestGetWithParamsDefault("suggest/relation", map, new ActivityResponseHandler() {

            public void onFinish() {

                // cancelDialog dismisses the progress dialog that initDatas opens, and releasing
                // isLoading lets the next refresh or load-more go through.
                super.onFinish();
                cancelDialog();
                isLoading = false;

                if (isRefresh) {
                    isRefresh = false;
                    lv_friend.onRefreshComplete();
                } else {
                    lv_friend.onLoadMoreComplete();
                }
            }

            public void onSuccess(String responseStr) {

                // gson comes from the superclass. The list is filled only when data.users is
                // non-empty; otherwise the else branch hides txt_friend and sets flag to false.
                SuggestEntity entity = gson.fromJson(responseStr, SuggestEntity.class);
                if (entity.data != null && entity.data.users != null && entity.data.users.size() != 0) {
                    if (flag) {
                        findView(R.id.txt_friend).setVisibility(View.VISIBLE);
                    } else {
                        findView(R.id.txt_friend).setVisibility(View.GONE);
                    }
                    if (isRefresh) {
                        // On refresh, old rows are dropped and the header rows re-added before
                        // page 1 is appended.
                        contactAdapter.clear();
                        addTitleView();
                    }

                    contactList = new ArrayList<ContactFriendEntity>();
                    for (int i = 0; i < entity.data.users.size(); i++) { 
                        FindFriendsListActivity.this.entity = new ContactFriendEntity();

                        FindFriendsListActivity.this.entity.name = entity.data.users.get(i).user.nickname;
                        // The server's reason text is stored in the mobile field, which convert
                        // shows as the signature line.
                        FindFriendsListActivity.this.entity.mobile = entity.data.users.get(i).reason;
                        FindFriendsListActivity.this.entity.avater = entity.data.users.get(i).user.avatar;
                        FindFriendsListActivity.this.entity.userId = entity.data.users.get(i).uid;
                        FindFriendsListActivity.this.entity.is_coach = entity.data.users.get(i).user.is_coach;
                        FindFriendsListActivity.this.entity.is_expert = entity.data.users.get(i).user.is_expert;
                        FindFriendsListActivity.this.entity.follow_status = entity.data.users.get(i).user.follow_status;
                        FindFriendsListActivity.this.entity.viewType = 4;

                        contactList.add(FindFriendsListActivity.this.entity);
                    }

                    contactAdapter.addAll(contactList);
                    // A has_next of 0 turns off load-more. When a page has no users, this block is
                    // skipped and the previous load-more setting stays in place.
                    if (entity.data.has_next == 0) {
                        lv_friend.setCanLoadMore(false);
                        lv_friend.setAutoLoadMore(false);
                    } else {
                        lv_friend.setCanLoadMore(true);
                        lv_friend.setAutoLoadMore(true);
                    }

                } else {
                    // 推荐好友,没有将此页隐藏掉
                    findView(R.id.txt_friend).setVisibility(View.GONE);
                    flag = false;
                }
            }
        });
    }

    // 初始化推荐好友
    final void initListDatas() {
        // Requests are skipped while one is running. For example, a pull-to-refresh sets page to 1
        // and sends page=1&count=15, and the next load-more sends page=2.
        if (!isLoading) {
            isLoading = true;
            map.put("page", page);
            map.put("count", 15);
            getFriendListData();
        }
    }

    private void recommendFriends() {

        // Returns to recommend mode. txt_friend reappears only if an earlier response had users
        // (flag still true).
        titleBarView.setVisibility(View.VISIBLE);
        lv_friend.setVisibility(View.VISIBLE);

        // 数据为空隐藏
        if (!flag) {
            findView(R.id.txt_friend).setVisibility(View.GONE);
        } else {
            findView(R.id.txt_friend).setVisibility(View.VISIBLE);
        }

        commonListView.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
    }

    private void resetEditText() {
        // setText("") also triggers afterTextChanged, which runs clear again now and once more
        // after 1000 ms.
        keyword = "";
        editText.setText("");
        list.clear();
        deleteText.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Enters search mode by hiding the suggestion views and showing the search result list and the
     * cancel button.
     */
    final void searchFriends() {

        titleBarView.setVisibility(View.GONE);
        findView(R.id.txt_friend).setVisibility(View.GONE);
        lv_friend.setVisibility(View.GONE);
        commonListView.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.VISIBLE);
    }

    // 清空list和gone删除按钮
    protected void clear() {
        // list is the superclass's result list that adapter displays; emptying it and notifying
        // removes the rows shown on screen.
        list.clear();
        adapter.notifyDataSetChanged();
        deleteText.setVisibility(View.GONE);
    }

    /**
     * 关闭键盘
     */
    public void closeKeybord(EditText edittext, Context c) {
        // Hides the soft keyboard for the window that holds edittext.
        InputMethodManager inputMethodManager = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    @Override
    public BaseAdapter getAdapter() {

        // Search results reuse FeedUsersListActivity.UserAdapter; each call creates a new
        // instance.
        return new FeedUsersListActivity.UserAdapter();
    }

    @Override
    public ArrayList getData(PageParams pageParams) throws JSONException {
        // A String in pageParams.extra overrides the field, so the keyword sent with message 30303
        // is the one searched. The empty-result text below still uses the current field value.
        String keyword = this.keyword;
        if (pageParams.extra != null && pageParams.extra instanceof String) {
            keyword = pageParams.extra.toString();
        }
        ArrayList userList = new ArrayList();
        JSONArray jsonResult = UserApi.searchUsers(keyword, 0, 0, 1);
        if (jsonResult != null) {
            int size = jsonResult.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = jsonResult.getJSONObject(i);
                UserItem userItem = new UserItem();
                // Each result gives uid at the top level and profile fields under "user"; opt*
                // getters return 0 or "" when a field is absent.
                int uid = obj.optInt("uid");
                JSONObject userInfo = obj.optJSONObject("user");
                String avatar = userInfo.optString("avatar");
                String nickname = userInfo.optString("nickname");
                int followStatus = userInfo.optInt("follow_status");
                int isCoach = userInfo.optInt("is_coach");
                int isExpert = userInfo.optInt("is_expert");
                userItem.setUid(uid);
                userItem.setAvatar(avatar);
                userItem.setNickname(nickname);
                userItem.setFollow_status(followStatus);
                userItem.is_coach = isCoach;
                userItem.is_expert = isExpert;
                userList.add(userItem);
            }
        }
        // userList is never null here, so only the size check matters. An empty result sends arg1
        // 0, which equals View.VISIBLE, with the formatted message. Otherwise it sends View.GONE
        // and an empty text.
        if (userList == null || userList.size() == 0) {
            String str = getString(R.string.find_friends_null, this.keyword);
            baseHandler.obtainMessage(EMPTY, 0, 0, str).sendToTarget();

        } else {
            baseHandler.obtainMessage(EMPTY, View.GONE, View.GONE, "").sendToTarget();
        }
        return userList;
    }

    @Override
    protected void getDataFail(Result result) {

        // If the box has been emptied by the time a search fails, any results left over are
        // removed as well.
        super.getDataFail(result);

        if (TextUtils.isEmpty(keyword)) {
            clear();
        }
    }

    @Override
    protected void handleMessage(Message msg) {

        super.handleMessage(msg);

        // Applies the text and visibility packed by getData; other message codes are left to the
        // superclass.
        if (msg.what == EMPTY) {
            String str = (String)msg.obj;

            int visibility = msg.arg1;
            emptyView.setText(str);
            emptyView.setVisibility(visibility);
        }
    }

    @Override
    protected void initDatas() {

        // Order matters: adapter and map must exist before initListDatas writes page and count
        // into map and sends the first suggestion request.
        super.initDatas();
        adapter = getAdapter();
        map = new HashMap<String, Object>();
        page = 1;
        // 初始化推荐好友
        initListDatas();

        MultiItemSupport<ContactFriendEntity> multiEntitySupport = new MultiItemSupport<ContactFriendEntity>() {

            @Override
            public int getViewTypeCount() {
                // convert uses view types 1 to 4, so 5 is the smallest count that covers every
                // type as an index counted from 0.
                return 5;
            }

            @Override
            public int getItemViewType(int position, ContactFriendEntity contactFriendEntity) {
                return contactFriendEntity.viewType;
            }

            @Override
            public int getLayoutId(int position, ContactFriendEntity contactFriendEntity) {
                if (contactFriendEntity.viewType == 1 || contactFriendEntity.viewType == 2
                        || contactFriendEntity.viewType == 3) {

                    return R.layout.adapter_find_friends_title;
                } else if (contactFriendEntity.viewType == 4) {

                    return R.layout.user_item3;
                }
                // Returns 0 for any other viewType; only types 1 to 4 are created in this class.
                return 0;

            }
        };
        contactAdapter = new MultiItemAdapter<ContactFriendEntity>(baseAct, multiEntitySupport) {

            @Override
            protected void convert(final AdapterHelper helper, final ContactFriendEntity entity) {

                // Types 1 to 3 are the fixed entry rows and type 4 is a suggested user. Other
                // types fall through with nothing bound.
                switch (entity.viewType) {
                    case 1:
                        helper.setImageResource(R.id.img, R.drawable.ran_invite);
                        helper.setText(R.id.tv, "达人推荐");

                        helper.setOnClickListener(R.id.allLayout, new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                startActivity(new Intent(FindFriendsListActivity.this,
                                        RecommendUsersListActivity.class));
                            }
                        });

                        break;
                    case 2:
                        helper.setImageResource(R.id.img, R.drawable.invite_frindes);
                        helper.setText(R.id.tv, "邀请通讯录获得优惠健身机会");

                        helper.setOnClickListener(R.id.allLayout, new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                // A null token sends the user to LoginActivity instead of the
                                // invite screen; the same check guards case 3.
                                if (UserSession.getToken() == null) {

                                    startActivity(new Intent(baseAct, LoginActivity.class));
                                } else {
                                    // 跳转到健身机会
                                    Intent intent =
                                            new Intent(FindFriendsListActivity.this, PromotionChanceActivity.class);

                                    startActivity(intent);
                                }

                            }
                        });

                        break;

                    case 3:
                        helper.setImageResource(R.id.img, R.drawable.contact);
                        helper.setText(R.id.tv, "邀请通讯录好友");

                        helper.setOnClickListener(R.id.allLayout, new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                if (UserSession.getToken() == null) {

                                    startActivity(new Intent(baseAct, LoginActivity.class));
                                } else {
                                    Intent intent = new Intent(baseAct, AddContactFriendActivity.class);

                                    startActivity(intent);
                                }

                            }
                        });
                        break;

                    case 4:
                        helper.setText(R.id.name, entity.name);
                        helper.setText(R.id.signature, entity.mobile);
                        helper.setImageUrl(R.id.portrait, ApiUrls.getImageUrl(entity.avater, 80, 80));

                        // The coach badge takes priority; the expert badge shows only when
                        // is_coach is not 1.
                        if (entity.is_coach == 1) {

                            helper.setBackgroundResource(R.id.authImg, R.drawable.icon_auth_coach);
                            helper.setVisible(R.id.authImg, true);

                        } else if (entity.is_expert == 1) {

                            helper.setBackgroundResource(R.id.authImg, R.drawable.daren);
                            helper.setVisible(R.id.authImg, true);

                        } else {
                            helper.setVisible(R.id.authImg, false);
                        }


                        // 关注状态
                        if (entity.follow_status == 0) {

                            helper.setBackgroundResource(R.id.follow, R.drawable.add_round_follow);

                            helper.setOnClickListener(R.id.follow_layout, new View.OnClickListener() {

                                public void onClick(View v) {

                                    changeCareState(true, entity, helper, 0);
                                }
                            });

                            // 已关注,点击取消关注
                        } else if (entity.follow_status == 1) {

                            helper.setBackgroundResource(R.id.follow, R.drawable.followed_round);

                            helper.setOnClickListener(R.id.follow_layout, new View.OnClickListener() {

                                public void onClick(View v) {

                                    // Unfollowing asks for confirmation first; "是" dismisses the
                                    // dialog and sends the unfollow request, while "否" only
                                    // dismisses it.
                                    CustomAlertDialog customAlertDialog =
                                            new CustomAlertDialog(FindFriendsListActivity.this,
                                                    CustomAlertDialog.DialogStyle.ALERT);
                                    customAlertDialog.setMessage(getResources().getString(R.string.destroy_follow_confirm))
                                            .setCustomTitle("提示")
                                            .setNegativeButton("否", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();

                                                }
                                            }).setPositiveButton("是", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                    changeCareState(false, entity, helper, 1);

                                                }
                                            }).show();
                                }
                            });

                            // 单方关注,点击关注
                        } else if (entity.follow_status == 2) {

                            helper.setBackgroundResource(R.id.follow, R.drawable.add_round_follow);
                            helper.setOnClickListener(R.id.follow_layout, new View.OnClickListener() {

                                public void onClick(View v) {
                                    changeCareState(true, entity, helper, 2);
                                }
                            });

                            // 互相关注,点击取消关注
                        } else {

                            helper.setBackgroundResource(R.id.follow, R.drawable.round_follow);
                            helper.setOnClickListener(R.id.follow_layout, new View.OnClickListener() {

                                public void onClick(View v) {
                                    CustomAlertDialog dialog =
                                            new CustomAlertDialog(FindFriendsListActivity.this,
                                                    CustomAlertDialog.DialogStyle.ALERT);
                                    dialog.setMessage(getResources().getString(R.string.destroy_follow_confirm))
                                            .setCustomTitle("提示")
                                            .setNegativeButton("否", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();

                                                }
                                            }).setPositiveButton("是", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                    changeCareState(false, entity, helper, 3);

                                                }
                                            }).show();

                                }
                            });
                        }

                        helper.setOnClickListener(R.id.click_layout, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Intent i = new Intent(baseAct, FollowProfileActivity.class);
                                // userId must be a numeric string; Integer.parseInt throws
                                // otherwise. It is passed to the profile screen as an int under
                                // "U_ID".
                                i.putExtra("U_ID", Integer.parseInt(entity.userId));
                                startActivity(i);

                            }
                        });

                        break;

                }

            }

        };
        // Header rows are added after the adapter is attached, then the progress dialog is shown;
        // onFinish or onPause dismisses it.
        lv_friend.setAdapter(contactAdapter);
        addTitleView();
        showProgressDialog("");
    }

    @Override
    protected void initListView() {

        super.initListView();
        // Lifting a finger on the search list hides the keyboard. Returning false leaves the touch
        // to the list, so scrolling and item clicks still work.
        commonListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    InputMethodManager manager =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // discard closes the screen. delete only clears the text, while cancel also drops
            // focus, hides the keyboard and returns to recommend mode.
            case R.id.discard:
                finish();
                break;
            case R.id.delete:
                resetEditText();
                break;
            case R.id.cancel:
                resetEditText();
                editText.clearFocus();
                closeKeybord(editText, FindFriendsListActivity.this);
                recommendFriends();
                break;
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Dismisses any progress dialog still showing when the activity pauses.
        cancelDialog();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // With a keyword present, the search is posted again at once on every resume.
        if (!TextUtils.isEmpty(keyword)) {
            PageParams pageParams = new PageParams();
            pageParams.extra = keyword;
            baseHandler.obtainMessage(30303, pageParams).sendToTarget();

            // A position stored under R.id.position is used once: the tag is cleared first, and
            // the list scrolls there after 500 ms.
            final Object tag = commonListView.getTag(R.id.position);
            if (tag != null) {
                commonListView.setTag(R.id.position, null);
                baseHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        commonListView.smoothScrollToPosition((Integer)tag);
                    }
                }, 500);
            }
        }
    }

    /**
     * 打开键盘
     */
    public void openKeybord(EditText edittext, Context c) {

        // Asks to show the keyboard for edittext, then force-toggles it.
        InputMethodManager inputMethodManager = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(edittext, InputMethodManager.RESULT_SHOWN);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    protected void setEvents() {

        super.setEvents();

        findView(R.id.discard).setOnClickListener(this);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {

                // Losing focus hides the keyboard. Gaining focus switches to search mode only if
                // the title bar still shows (recommend mode), then opens the keyboard.
                if (!hasFocus) {
                    InputMethodManager manager =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } else {
                    boolean flag = (titleBarView.getVisibility() == View.VISIBLE);

                    if (flag) {
                        searchFriends();
                    }
                    // 打开键盘
                    openKeybord(editText, FindFriendsListActivity.this);
                }
            }
        });

        // 下拉刷新
        lv_friend.setOnRefreshListener(new CommonListView.OnRefreshListener() {

            public void onRefresh() {

                // A refresh restarts at page 1 and sets isRefresh so onSuccess replaces the rows.
                page = 1;
                isRefresh = true;
                initListDatas();
            }
        });

        // 加载更多
        lv_friend.setOnLoadListener(new CommonListView.OnLoadMoreListener() {

            public void onLoadMore() {

                page++;
                initListDatas();

            }
        });

        // 软键盘回车事件
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
                // The keyboard search key sends the search immediately and drops any delayed one
                // still pending. It returns true whether or not a keyword exists, so the IME does
                // nothing more with that key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(keyword)) {
                        showToast(getString(R.string.search_hint));
                    } else {
                        baseHandler.removeMessages(30303);
                        PageParams page = new PageParams();
                        page.extra = keyword;
                        baseHandler.obtainMessage(30303, page).sendToTarget();
                    }
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // keyword always mirrors the box text, and the other handlers read this field.
                keyword = s.toString();

                // 删除清空
                if (TextUtils.isEmpty(keyword)) {

                    // An empty box clears the results now and again 1000 ms later, which empties
                    // the list a second time if anything refilled it in between.
                    baseHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            clear();
                        }
                    }, 1000);

                    clear();
                } else {
                    deleteText.setVisibility(View.VISIBLE);
                    // Debounce: each change cancels the pending message and schedules a new one
                    // 500 ms later. For example, typing "a" then "b" within 500 ms sends only one
                    // search, for "ab".
                    baseHandler.removeMessages(30303);
                    PageParams pageparms = new PageParams();
                    pageparms.extra = keyword;
                    Message msg = baseHandler.obtainMessage(30303, pageparms);
                    baseHandler.sendMessageDelayed(msg, 500);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

    }

    @Override
    protected void setLayout() {

        // Logs the "um_add_friends" event with Umeng analytics each time the layout is set.
        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_add_friends");

        super.setLayout();

        setContentView(R.layout.activity_find_friends);

        titleBarView = findViewById(R.id.title_bar);
        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        lv_friend = (CommonListView)findView(R.id.list_new_friends);
        // Takes the standard android.R.id.list view from the layout, which is also used for search
        // results.
        listView = (CommonListView)findView(android.R.id.list);
        emptyView = (TextView)findViewById(R.id.empty);
        deleteText = findViewById(R.id.delete);
        deleteText.setOnClickListener(this);
        // editText must be assigned here before setEvents adds its listeners.
        editText = (EditText)findViewById(R.id.content);

        // 去除页面跳转时获取焦点
        editText.clearFocus();
    }

    /**
     * Overrides the superclass hook with an empty body.
     */
    @Override
    protected void upLoading() {}

    
}
