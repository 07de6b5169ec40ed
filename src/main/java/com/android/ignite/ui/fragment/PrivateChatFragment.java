/*
 * Lists the user's chat groups from the "chat/msg/groups" endpoint in a pull-to-refresh list with
 * paging, and keeps it current by polling. A Handler loop fetches the first page every 10 seconds
 * and merges it into chatGroups, the list the adapter draws from. Pull-down and load-more both go
 * through getNetWorkData, whose flags stop requests from overlapping. A broadcast receiver
 * registered in onCreate turns polling on or off, and onPause and onDestroy drop pending messages.
 * Tapping a row opens the chat screen; long-pressing asks to leave the group and removes it
 * locally once the server accepts.
 */
package com.android.ignite.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.ignite.R;
import com.android.ignite.adapter.ChatGroupAdapter;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.entity.ChatGroupEntity;
import com.android.ignite.model.entity.ResponseChatList;
import com.android.ignite.ui.activity.ChatActivity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.log.ErrorLogger;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

//聊天列表
public class PrivateChatFragment extends BaseFragment {
    /**
     * Parses updated_time in getLatestGroup's sort. A string that does not match this pattern
     * makes parse throw, so the comparator returns 0 for that pair.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private LinearLayout ll_empty;
    CommonListView listView;

    ChatGroupAdapter mAdapter;

    /**
     * The adapter wraps this same list, so any change here followed by notifyDataSetChanged
     * redraws the rows.
     */
    List<ChatGroupEntity> chatGroups = new ArrayList<>();

    /**
     * When true, onResume restarts polling and then clears it. The broadcast's "bool" extra sets
     * it.
     */
    boolean isMainTabChanged = true;

    /**
     * Next page to request. A refresh resets it to 1, and it grows only after a full page of count
     * items arrives.
     */
    int page = 1;
    int count = 20;

    /**
     * Each flag is false while its own request runs. getNetWorkData rejects both kinds while
     * either flag is false, so a refresh and a load-more never overlap.
     */
    boolean pull_down_complete = true;
    boolean pull_up_complete = true;
    /**
     * Set before every paging request and cleared in listViewLoadComplete, which is called from
     * onFinish.
     */
    private boolean isLoading = false;

    // 30303: poll the latest groups every 10 s; 40404: reload from the first page
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 30303:
                    // Sending 30303 from several places could start parallel loops, so clearing
                    // the queue first keeps one chain. A queued 40404 is dropped as well.
                    mHandler.removeCallbacksAndMessages(null);
                    getLatestGroup();
                    // Reposts itself, so a poll runs every 10000 ms until something clears the
                    // handler.
                    mHandler.sendEmptyMessageDelayed(30303, 10000);
                    break;
                case 40404:
                    getNetWorkData(100);
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOOPER_NEW_MESSAGE_GROUP");
        // Registered on the host activity and unregistered in onDestroy; the two calls must stay
        // paired.
        getActivity().registerReceiver(loopBroadcastReceiver, filter);
        // Starts polling before the view exists. getLatestGroup checks mAdapter for null, so an
        // early response only fills chatGroups.
        mHandler.sendEmptyMessage(30303);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_privatechat, null);
        ll_empty = findView(R.id.ll_empty);
        listView = findView(R.id.listView);
        listView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNetWorkData(100);
            }
        });
        listView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNetWorkData(200);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's entity comes from the view tag under R.id.data, not from position.
                // That tag must be set wherever the row views are built.
                ChatGroupEntity entity = (ChatGroupEntity) view.getTag(R.id.data);
                deleteGroupDialog(entity);
                return true;
            }
        });
        listView.pull2RefreshManually();

        mHandler.sendEmptyMessage(30303);

        clickEvents();
        return currentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling and any pending reload before the receiver goes away, so no queued message
        // runs after teardown.
        mHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(loopBroadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops here, and onResume restarts it only if isMainTabChanged is true.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();

        // The flag starts true, so the first resume restarts the loop. After that, only a
        // broadcast with bool true arms it again.
        if (isMainTabChanged) {
            isMainTabChanged = false;
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(30303);
        }
    }

    BroadcastReceiver loopBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("ACTION_LOOPER_NEW_MESSAGE_GROUP")) {
                        // A missing extra defaults to true, so a bare broadcast resumes polling.
                        // False stops the loop.
                        boolean bool = intent.getBooleanExtra("bool", true);
                        isMainTabChanged = bool;
                        if (bool) mHandler.sendEmptyMessage(30303);
                        else mHandler.removeCallbacksAndMessages(null);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    private void clickEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                ChatGroupEntity entity = (ChatGroupEntity) view.getTag(R.id.data);
                // Zeroing the unread count on the list's own object lets the notifyDataSetChanged
                // in onResume redraw the row without the count when the user comes back.
                entity.newmsg_count = 0;
                intent.putExtra("CHAT_GROUP", entity);
                startActivity(intent);
            }
        });
    }

    final void listViewLoadComplete() {
        isLoading = false;
        // The empty view shows when there is no adapter yet or it holds no rows, for example after
        // a failed first load.
        if (mAdapter != null && mAdapter.getCount() > 0) ll_empty.setVisibility(View.GONE);
        else ll_empty.setVisibility(View.VISIBLE);
    }

    // type 100: pull down to refresh, type 200: load the next page
    final void getNetWorkData(final int type) {
        // A type other than 100 or 200 passes the guards, requests the current page, and resets no
        // pull flag in onFinish.
        if (isLoading) return;
        if (type == 100) {
            if (!pull_down_complete || !pull_up_complete) return;
            pull_down_complete = false;
            page = 1;
        } else if (type == 200) {
            if (!pull_up_complete || !pull_down_complete) return;
            pull_up_complete = false;
        }
        isLoading = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("count", count);
        SignedHttpClient.requestGetWithParamsDefault("chat/msg/groups", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    ResponseChatList response = JsonUtils.fromJson
                            (responseString, ResponseChatList.class);
                    List<ChatGroupEntity> entities = response.data;
                    // With count 20, a reply of 20 groups moves page to 2 and enables load-more,
                    // while a reply of 7 leaves page unchanged and disables it. Null data throws,
                    // is logged here, and the flags are still reset in onFinish.
                    if (entities.size() < count) {
                        listView.setAutoLoadMore(false);
                        listView.setCanLoadMore(false);
                    } else {
                        page++;
                        listView.setAutoLoadMore(true);
                        listView.setCanLoadMore(true);
                    }
                    // A refresh replaces the list and a load-more appends to it. Entries the
                    // poller already added are not deduplicated here.
                    if (type == 100) chatGroups.clear();
                    chatGroups.addAll(entities);

                    // The adapter is created lazily around chatGroups on the first success. After
                    // that, only notifications are needed.
                    if (mAdapter == null) {
                        mAdapter = new ChatGroupAdapter(getActivity(), chatGroups);
                        listView.setAdapter(mAdapter);
                    } else mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onFinish() {
                // Resets isLoading and the matching pull flag and ends the list's spinner, so the
                // next request is allowed.
                cancelDialog();
                listViewLoadComplete();
                if (type == 100) {
                    pull_down_complete = true;
                    listView.onRefreshComplete();
                } else if (type == 200) {
                    pull_up_complete = true;
                    listView.onLoadMoreComplete();
                }
            }
        });
    }

    final void leaveGroup(final ChatGroupEntity entity) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("group_id", entity.id);
        SignedHttpClient.requestPost("chat/group/leave", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    // Removal uses equals on the same object taken from the row tag. The local
                    // list changes only after the server call succeeds.
                    chatGroups.remove(entity);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches page 1 without touching page or the pull flags, so it can run alongside paging.
     * Groups matched by equals are replaced in place and new ones are appended before sorting.
     */
    final void getLatestGroup() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("count", count);
        SignedHttpClient.requestGetWithParamsDefault("chat/msg/groups", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    ResponseChatList response = JsonUtils.fromJson
                            (responseString, ResponseChatList.class);
                    List<ChatGroupEntity> entities = response.data;
                    for (ChatGroupEntity entity : entities) {
                        int index = chatGroups.indexOf(entity);
                        if (index > -1) chatGroups.set(index, entity);
                        else chatGroups.add(entity);
                    }
                    // Sorts in ascending order of updated_time, oldest first. If lhs is 10:00 and
                    // rhs is 09:00, the difference is positive, so lhs goes after rhs. A null or
                    // unparseable time makes that pair compare as equal.
                    Collections.sort(chatGroups, new Comparator<ChatGroupEntity>() {
                        @Override
                        public int compare(ChatGroupEntity lhs, ChatGroupEntity rhs) {
                            int interval = 0;
                            try {
                                String time1 = lhs.updated_time;
                                String time2 = rhs.updated_time;

                                long time = sdf.parse(time1).getTime() - sdf.parse(time2).getTime();
                                // Long.signum reduces the millisecond difference to -1, 0 or 1,
                                // which avoids the overflow a cast of a large difference to int
                                // could cause.
                                interval = Long.signum(time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return interval;
                        }
                    });
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for confirmation before leaving. Yes dismisses the dialog and calls leaveGroup, and No
     * only dismisses it.
     */
    final void deleteGroupDialog(final ChatGroupEntity entity) {
        final CustomAlertDialog mDialog = new CustomAlertDialog(mActivity, CustomAlertDialog.DialogStyle.ALERT);
        String str_ok = getStr(R.string.yes);
        String str_cancel = getStr(R.string.no);
        String title = getStr(R.string.alert_title);
        mDialog.setMessage(getStr(R.string.confirm_delete)).setCustomTitle(title)
                .setPositiveButton(str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        leaveGroup(entity);
                    }
                })
                .setNegativeButton(str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
