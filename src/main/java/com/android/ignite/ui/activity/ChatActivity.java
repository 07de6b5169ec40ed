/*
 * Runs a chat screen for either a one-to-one conversation (when a uid extra is given) or a group
 * (the CHAT_GROUP extra), keeping the conversation in chatMsgList, which ChatMessageAdapter
 * renders directly. While the screen is resumed, mHandler polls for newer messages every ten
 * seconds and appends them; older pages are fetched when the pull-down view asks for a refresh,
 * and are prepended. Each fetch drops entries already in the list. Outgoing text is added to the
 * list at once and then posted; images are scaled on a background thread, uploaded with progress
 * updates, and then posted as a JSON message, and failed sends are marked cached so the resend
 * dialog can retry the same entry. A group of flags tracks the soft keyboard and the plus-tools
 * panel, so the panel is hidden when the keyboard appears and can take the keyboard's place when
 * it closes.
 */
package com.android.ignite.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.adapter.ChatMessageAdapter;
import com.android.ignite.api.feed.FeedService;
import com.android.ignite.callback.UploadCallback;
import com.android.ignite.framework.gallery.GalleryActivity;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.entity.ChatGroupEntity;
import com.android.ignite.model.entity.ChatMemberEntity;
import com.android.ignite.model.entity.ResponseChatGroupInfo;
import com.android.ignite.model.entity.ResponseChatMsgs;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.customView.ChatEditText;
import com.android.ignite.ui.customView.SoftKeyboardListenRelativeLayout;
import com.android.ignite.ui.customView.chatlist.MMPullDownView;
import com.android.ignite.ui.customView.chatlist.OnListViewBottomListener;
import com.android.ignite.ui.customView.chatlist.OnListViewTopListener;
import com.android.ignite.ui.customView.chatlist.OnRefreshAdapterDataListener;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.BitmapUtils;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.KeyboardUtils;
import com.android.ignite.utils.MediaHelper;
import com.android.ignite.utils.NetworkStatues;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.log.ErrorLogger;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen setup follows the BaseActivity hooks overridden at the end of the class: setLayout,
 * findViews, initDatas and setEvents.
 */
public class ChatActivity extends BaseActivity {
    ChatMessageAdapter mAdapter;
    ChatGroupEntity chatGroup;

    /**
     * Shared with the adapter, so every change here must be followed by notifyDataSetChanged. The
     * overridden add skips an entry that contains() already finds, which depends on
     * ChatMsgEntity's equals, and still reports true. ArrayList.addAll does not go through add, so
     * the fetch code filters duplicates itself before calling addAll.
     */
    List<ResponseChatMsgs.ChatMsgEntity> chatMsgList = new ArrayList<ResponseChatMsgs.ChatMsgEntity>() {
        public boolean add(ResponseChatMsgs.ChatMsgEntity o) {
            boolean contains = contains(o);
            if (contains) return true;
            return super.add(o);
        }
    };

    TextView tv_name;
    ChatEditText editText;
    MMPullDownView mmPullDownView;
    ListView listView;
    View sendView, plusView;
    TextView tv_send;
    FrameLayout fl_right;

    /**
     * True while the edit box holds text; it decides whether the send button posts a message or
     * toggles between the keyboard and the tools panel.
     */
    boolean isText = false;
    /**
     * Set by the root layout's keyboard listener, not by this class's own show or hide calls.
     */
    boolean isSoftKeyboardShow = false;
    /**
     * Set by the pre-IME back key so that the following keyboard-hide callback does not open the
     * tools panel.
     */
    boolean isBackPressed = false;
    /**
     * True means the next send-button tap, with no keyboard showing, opens the tools panel;
     * showTools clears it and hideTools sets it again.
     */
    private boolean isFirstShowTools = true;
    /**
     * Set when the list is touched so the keyboard-hide callback leaves the tools closed; that
     * callback resets it afterwards.
     */
    boolean isForceHide = false;
    /**
     * Uid of the other chat member, used to open their profile page; filled from the uid extra or
     * from group member lists.
     */
    String chatUid;

    /**
     * When non-empty, every chat request sends this uid instead of the group id.
     */
    private String uid;
    private File photo;
    /**
     * Height given to the tools panel so it fills the space the keyboard used; learned from layout
     * changes and kept in preferences.
     */
    int keyboardHeight;

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                // When the list comes to rest with the child at the first visible position flush
                // with the top, the pull-down view starts its top scroll.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滚动停止
                    View v = listView.getChildAt(listView.getFirstVisiblePosition());
                    if (v != null && v.getTop() == 0) {
                        mmPullDownView.startTopScroll();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the list closes both the keyboard and the tools panel; isForceHide stops
            // the keyboard-hide callback from reopening the panel. Returning false lets the list
            // still handle the touch.
            isForceHide = true;

            hideSoftInput();
            hideTools();
            return false;
        }
    };

    private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

        @Override
        public void refreshData() {
            // No older page is requested after the end is reached, while a page request is
            // running, or when the list is empty, because getNextPageData reads the first entry's
            // id as its cursor.
            if (isEnd || isLoading || chatMsgList.size() == 0) return;
            getNextPageData();
        }
    };

    private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {

        @Override
        public boolean getIsListViewToBottom() {
            // Reports the list as at the bottom when it has no children, or when the last child
            // ends within the list's height and the last visible row is the adapter's last item.
            int childCount = listView.getChildCount() - 1;
            if (childCount < 0
                    || listView.getChildAt(listView.getChildCount() - 1) == null || (listView
                    .getChildAt(listView.getChildCount() - 1).getBottom() <= listView
                    .getHeight() && listView.getLastVisiblePosition() == listView.getAdapter()
                    .getCount() - 1)) {
                return true;
            } else {
                return false;
            }
        }
    };

    private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {

        @Override
        public boolean getIsListViewToTop() {
            // Reports the list as at the top when the child at the first visible position has its
            // top at 0.
            View v = listView.getChildAt(listView.getFirstVisiblePosition());
            if (v != null && v.getTop() == 0) {
                return true;
            } else {
                return false;
            }

        }
    };

    SoftKeyboardListenRelativeLayout rootView;
    private View plusFunctionView;
    /**
     * Set while an older page is being fetched and cleared in that request's onFinish.
     */
    boolean isLoading;
    /**
     * Set once the server returns an empty or short page, or the page request fails; paging then
     * stops for the life of the screen.
     */
    boolean isEnd;

    /**
     * Compares a new entry with the current last entry of the list; the first entry of an empty
     * list always shows its time.
     */
    private boolean diffMoreThan10Minute(ResponseChatMsgs.ChatMsgEntity currentChatMsgEntity) {
        if (chatMsgList == null || chatMsgList.size() == 0)
            return true;
        ResponseChatMsgs.ChatMsgEntity lastChatMsgEntity = chatMsgList.get(chatMsgList.size() - 1);
        return diffMoreThan10Minute(lastChatMsgEntity, currentChatMsgEntity);
    }

    /**
     * Both created_time strings are parsed with DateUtil.sdf, and the time is shown only when the
     * gap is strictly greater than 600000 ms: a 600000 ms gap gives false, 600001 ms gives true. A
     * parse failure prints the stack trace and returns false.
     */
    private boolean diffMoreThan10Minute(ResponseChatMsgs.ChatMsgEntity lastChatMsgEntity,
                                         ResponseChatMsgs.ChatMsgEntity currentChatMsgEntity) {
        boolean flag = false;
        String lastTime = lastChatMsgEntity.created_time;
        try {
            long lastTimeMills = DateUtil.sdf.parse(lastTime).getTime();
            long nowTimeMills = DateUtil.sdf.parse(currentChatMsgEntity.created_time)
                    .getTime();
            if (nowTimeMills - lastTimeMills > 10 * 60 * 1000) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Builds a local outgoing entry for the current user: type 1 puts content in text, type 2 in
     * image_key, and any other type leaves the content empty. The id stays unset until the server
     * answers, so getLastId skips it. percent starts at 0.001; the send failure paths reset it to
     * 0 and success sets it to 1.0. The time flag is computed against the list's last entry before
     * this entry is added.
     */
    private ResponseChatMsgs.ChatMsgEntity getChatMsgEntity(String content, int msgType) {
        ResponseChatMsgs bean = new ResponseChatMsgs();

        ResponseChatMsgs.ChatMsgEntity chatMsgEntity = bean.new ChatMsgEntity();
        chatMsgEntity.uid = UserSession.getUserId() + "";
        chatMsgEntity.type = msgType;
        ResponseChatMsgs.Content contentEntity = bean.new Content();
        if (msgType == 1) {
            contentEntity.text = content;
        } else if (msgType == 2) {
            contentEntity.image_key = content;
        }
        chatMsgEntity.content = contentEntity;
        chatMsgEntity.percent = 0.001;
        chatMsgEntity.created_time = DateUtil.curDateTimeStr();
        chatMsgEntity.alwaysDisplayTime = diffMoreThan10Minute(chatMsgEntity);
        ResponseChatMsgs.ChatUserEntity user = bean.new ChatUserEntity();
        chatMsgEntity.user = user;
        user.avatar = UserSession.getUser().getAvatar();
        user.nickname = UserSession.getUser().getNickname();
        user.uid = UserSession.getUserId() + "";
        return chatMsgEntity;
    }

    /**
     * Scans from the newest entry backwards and returns the first non-empty id, skipping local
     * entries that have not been confirmed by the server; it returns an empty string when no entry
     * has an id.
     */
    private String getLastId() {
        for (int i = chatMsgList.size() - 1; i >= 0; i--) {
            String lastId = chatMsgList.get(i).id;
            if (!TextUtils.isEmpty(lastId))
                return lastId;
        }
        return "";
    }

    boolean isGetNewMsg = false;
    boolean isPaused = false;
    /**
     * what 1 polls for new messages and schedules itself again 10 s later, so one message keeps
     * the poll running until removeCallbacksAndMessages clears it in onPause, onDestroy or a
     * successful send. what 298 expects a ChatMsgEntity in obj and opens the resend dialog for it;
     * this handler is passed to ChatMessageAdapter.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    getNewMsg();
                    mHandler.sendEmptyMessageDelayed(1, 1000 * 10);
                    break;
                case 298:
                    ResponseChatMsgs.ChatMsgEntity chatMsgEntity = (ResponseChatMsgs.ChatMsgEntity) msg.obj;
                    submitAlert(chatMsgEntity);
                    break;
            }
        }
    };

    /**
     * Skips the request when the network is not reachable or a poll is already in flight;
     * isGetNewMsg is cleared in onFinish so the next poll can run whatever the outcome.
     */
    void getNewMsg() {
        if (!NetworkStatues.isAccessNetwork(getApplicationContext())) {
            return;
        }

        if (isGetNewMsg) return;

        isGetNewMsg = true;

        HashMap<String, Object> map = new HashMap<>();

        if (TextUtils.isEmpty(uid)) {
            map.put("group_id", chatGroup.id);
        } else {
            map.put("uid", uid);
        }

        // The first load sends no lastid; later polls ask for messages after the newest confirmed
        // id, 20 at most.
        if (chatMsgList.size() > 0)
            map.put("lastid", getLastId());
        map.put("count", 20);

        SignedHttpClient.requestGetWithParamsDefault("chat/msg/list", map,
                new BaseActivity.ActivityResponseHandler() {

                    @Override
                    public void onSuccess(String content) {

                        try {
                            ResponseChatMsgs bean = JsonUtils.fromJson(content,
                                    ResponseChatMsgs.class);

                            List<ResponseChatMsgs.ChatMsgEntity> msgs = bean.data.msgs;
                            if (msgs != null && msgs.size() > 0) {
                                // Only entries missing from chatMsgList are kept. initList sets
                                // time flags within this batch before it is appended.
                                List<ResponseChatMsgs.ChatMsgEntity> tempList = new ArrayList<ResponseChatMsgs.ChatMsgEntity>();
                                for (ResponseChatMsgs.ChatMsgEntity msg : msgs) {
                                    if (!chatMsgList.contains(msg)) {
                                        tempList.add(msg);
                                    }
                                }
                                initList(tempList);
                                chatMsgList.addAll(tempList);

                                // The oldest entry in the whole list always shows its time.
                                ResponseChatMsgs.ChatMsgEntity chatMsgEntity = chatMsgList.get(0);
                                chatMsgEntity.alwaysDisplayTime = true;

                                mAdapter.notifyDataSetChanged();

                                // Jumps to the newest message after a poll that added entries.
                                listView.setSelection(chatMsgList.size() - 1);
                            }

                            // The title is filled from the response only when the intent gave
                            // none.
                            if (TextUtils.isEmpty(tv_name.getText().toString())) {
                                tv_name.setText(bean.data.group_info.group.group_title);
                            }

                            // Takes the first member whose uid differs from the current user's as
                            // the chat partner, so the profile button can skip its own request.
                            if (TextUtils.isEmpty(chatUid)) {
                                List<ChatMemberEntity> members = bean.data.group_info.members;
                                if (members != null) {
                                    for (ChatMemberEntity m : members) {
                                        if (!m.uid.equals(UserSession.getUserId() + "")) {
                                            chatUid = m.uid;
                                            break;
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        isGetNewMsg = false;
                    }
                });
    }

    /**
     * Requests the 20 messages before the oldest entry in the list, using that entry's id as the
     * cursor; callers must make sure the list is not empty.
     */
    void getNextPageData() {
        isLoading = true;

        HashMap<String, Object> map = new HashMap<>();

        if (TextUtils.isEmpty(uid)) {
            map.put("group_id", chatGroup.id);
        } else {
            map.put("uid", uid);
        }

        map.put("cursor", chatMsgList.get(0).id);
        map.put("count", 20);

        SignedHttpClient.requestGetWithParamsDefault("chat/msg/list", map,
                new JsonResponseHandler() {

                    @Override
                    public void onFailure(int statusCode) {
                        super.onFailure(statusCode);
                        // A failed page request also ends paging, so refreshData will not retry
                        // it.
                        isEnd = true;
                    }

                    @Override
                    public void onFinish() {
                        // Closes the pull-down refresh state however the request ends.
                        mmPullDownView.setIsCloseTopAllowRefersh(false);
                        isLoading = false;
                    }

                    @Override
                    public void onSuccess(String content) {

                        try {
                            ResponseChatMsgs bean = JsonUtils.fromJson(content,
                                    ResponseChatMsgs.class);

                            // A body with a code other than 200 only shows the server message; the
                            // list is left as it was.
                            if (bean.code != 200) {
                                showToast(bean.msg);
                                return;
                            }

                            List<ResponseChatMsgs.ChatMsgEntity> tempChatList = bean.data.msgs;
                            if (tempChatList != null && tempChatList.size() > 0) {
                                // Fewer than 20 entries means no older page exists; for example,
                                // 12 returned entries set isEnd and still get added.
                                if (tempChatList.size() < 20)
                                    isEnd = true;

                                List<ResponseChatMsgs.ChatMsgEntity> newMsgs = new ArrayList<ResponseChatMsgs.ChatMsgEntity>();
                                for (ResponseChatMsgs.ChatMsgEntity msg : tempChatList) {
                                    if (!chatMsgList.contains(msg)) {
                                        newMsgs.add(msg);
                                    }
                                }
                                // The oldest new entry is marked to show its time. If every
                                // returned entry is already in the list, get(0) throws and the
                                // catch logs it, leaving the list unchanged.
                                ResponseChatMsgs.ChatMsgEntity entity = newMsgs.get(0);
                                entity.alwaysDisplayTime = true;
                                initList(newMsgs);
                                // Older messages go in at index 0 so the list stays oldest first.
                                chatMsgList.addAll(0, newMsgs);

                                mAdapter.notifyDataSetChanged();
                                // Selects the row at the returned count minus one (row 19 for a
                                // full page of 20), which keeps the view near the previous top row
                                // rather than jumping to the oldest message.
                                listView.setSelection(tempChatList.size() - 1);
                            } else {
                                isEnd = true;
                            }

                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                });
    }

    /**
     * 跳转到聊天对象的博客
     */
    private void getUidToUserMainPage() {

        // With no known partner uid, the right button is disabled while the group info is fetched
        // and enabled again in onFinish, so repeated taps do not send duplicate requests.
        if (TextUtils.isEmpty(chatUid)) {
            fl_right.setEnabled(false);
            HashMap<String, Object> map = new HashMap<>();
            map.put("group_id", chatGroup.id);

            SignedHttpClient.requestGetWithParamsDefault("chat/group/info", map,
                    new JsonResponseHandler() {
                        @Override
                        public void onFailure(int statusCode) {
                            super.onFailure(statusCode);
                            showToast(R.string.data_error);
                        }

                        @Override
                        public void onFinish() {
                            fl_right.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(String content) {
                            try {
                                ResponseChatGroupInfo bean = JsonUtils.fromJson(content,
                                        ResponseChatGroupInfo.class);
                                if (bean.code != 200) {
                                    showToast(bean.msg);
                                    return;
                                }

                                // Uses the same rule as the poll: the first member who is not the
                                // current user becomes the partner.
                                if (bean.data != null && bean.data.members != null) {
                                    for (ChatMemberEntity m : bean.data.members) {
                                        if (!m.uid.equals(UserSession.getUserId() + "")) {
                                            chatUid = m.uid;
                                            break;
                                        }
                                    }
                                }

                                // An empty result after the loop means the group has no other
                                // member, which is reported as a data error.
                                if (TextUtils.isEmpty(chatUid)) {
                                    showToast(R.string.data_error);
                                } else {
                                    toUserMainPage();
                                }

                            } catch (Exception e) {
                                ErrorLogger.log(e);
                                showToast(R.string.data_error);
                            }
                        }
                    });
        } else {
            toUserMainPage();
        }
    }

    /**
     * Hides the keyboard through the edit box's window token; the keyboard listener then updates
     * isSoftKeyboardShow.
     */
    void hideSoftInput() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                editText.getWindowToken(), 0);
    }

    /**
     * Resetting isFirstShowTools makes the next send-button tap open the panel again instead of
     * the keyboard.
     */
    void hideTools() {
        isFirstShowTools = true;
        plusFunctionView.setVisibility(View.GONE);
    }

    /**
     * Walks the batch from newest to oldest, comparing each entry with the one before it in the
     * same batch; index 0 is left alone because callers set its flag. For three entries: index 2
     * against 1, index 1 against 0, then the loop stops at 0.
     */
    void initList(List<ResponseChatMsgs.ChatMsgEntity> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            ResponseChatMsgs.ChatMsgEntity msgEntity = list.get(i);
            if (i == 0) break;
            msgEntity.alwaysDisplayTime = diffMoreThan10Minute(list.get(i - 1), msgEntity);
        }
    }

    /**
     * Opens the gallery picker with a limit of 9 images; request code 8304 is matched in
     * onActivityResult.
     */
    private void selectPhoto() {
        Intent saIntent = new Intent(baseAct, GalleryActivity.class);
        saIntent.putExtra("MAX", 9);
        startActivityForResult(saIntent, 8304);
    }

    /**
     * Posts one message and updates msgEntity in place when it is given. The send button is
     * disabled until onFinish to block double taps during the request.
     */
    void sendMsg(String msg, final int msgType,
                 final ResponseChatMsgs.ChatMsgEntity msgEntity) {
        sendView.setEnabled(false);

        HashMap<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(uid)) {
            map.put("group_id", chatGroup.id);
        } else {
            map.put("uid", uid);
        }
        map.put("msg", msg);
        map.put("msg_type", msgType);

        SignedHttpClient.requestPost("chat/msg/send", map, new JsonResponseHandler() {
            @Override
            public void onException(String content) {
                super.onException(content);
                // On an exception, the entry is marked cached with percent 0 so the adapter can
                // offer a resend.
                if (msgEntity != null) {
                    msgEntity.cache = true;
                    msgEntity.percent = 0d;
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                // Failure shows a toast and marks the entry for resend in the same way as an
                // exception.
                Toast.makeText(IgniteApplication.getInstance(), R.string.send_fail, Toast.LENGTH_SHORT)
                        .show();
                if (msgEntity != null) {
                    msgEntity.cache = true;
                    msgEntity.percent = 0d;
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                sendView.setEnabled(true);
            }

            @Override
            public void onSuccess(String content) {
                // On success the server's msg_id becomes the entry's id, so getLastId and
                // duplicate checks now see it. The text is replaced with the content text the
                // server returns.
                try {
                    if (msgEntity != null) {
                        JSONObject jsonObject = new JSONObject(content);
                        int data = jsonObject.getJSONObject("data").getInt("msg_id");
                        msgEntity.id = "" + data;
                        msgEntity.cache = false;
                        msgEntity.percent = 1.0d;
                        msgEntity.content.text = jsonObject.optJSONObject("data")
                                .optJSONObject("content").optString("text");
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } finally {
                    // Every pending message and runnable on mHandler is cleared, then a poll is
                    // scheduled after 1500 ms so the server's view of the chat appears soon. That
                    // poll then repeats every 10 s. Nothing is scheduled while paused, and
                    // onResume restarts polling.
                    if (!isPaused) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.sendEmptyMessageDelayed(1, 1500);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The panel takes keyboardHeight so it fills the keyboard's space; clearing focus from the
     * edit box keeps the keyboard from reopening over it.
     */
    void showTools() {
        isFirstShowTools = false;
        plusFunctionView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) plusFunctionView.getLayoutParams();
        layoutParams.height = keyboardHeight;
        plusFunctionView.setLayoutParams(layoutParams);
        editText.clearFocus();
    }

    /**
     * Names the photo file with the current time in milliseconds under the feed image directory;
     * the photo field is read back when the camera result arrives with request code 100.
     */
    private void startCamera() {
        showLoadingDialog();
        String fileName = "clan_" + System.currentTimeMillis() + ".jpg";
        File fileDir = Config.getBaseFeedImagePath();
        photo = new File(fileDir, fileName);
        MediaHelper.captureImage(baseAct, photo);
    }

    /**
     * Offers a resend for a failed entry. Images are uploaded again from image_key, and text is
     * re-posted with percent 0.01; either way the same entry object is passed on, so its callbacks
     * update the row already shown. Other types only close the dialog.
     */
    void submitAlert(final ResponseChatMsgs.ChatMsgEntity msgEntity) {
        new CustomAlertDialog(baseAct, CustomAlertDialog.DialogStyle.ALERT)
                .setMessage(getStr(R.string.submit_msg_again))
                .setCustomTitle(getString(R.string.alert_title))
                .setPositiveButton(R.string.resubmit,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (msgEntity.type == 2) {
                                    msgEntity.cache = false;
                                    mAdapter.notifyDataSetChanged();
                                    submitImageMsg(msgEntity.content.image_key, msgEntity);
                                } else if (msgEntity.type == 1) {
                                    msgEntity.cache = false;
                                    msgEntity.percent = 0.01;
                                    mAdapter.notifyDataSetChanged();

                                    sendMsg(msgEntity.content.text, 1, msgEntity);
                                }
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The entry is added right after the scaling task starts; onPostExecute runs later on the main
     * thread, after the add. Callers refresh the adapter.
     */
    private void submitImageMsg(String img) {
        ResponseChatMsgs.ChatMsgEntity chatMsgEntity = getChatMsgEntity(img, 2);
        new Task(chatMsgEntity).execute(img);
        chatMsgList.add(chatMsgEntity);
    }

    /**
     * Scales a picked image on a background thread, then starts the upload from the main thread
     * with the scaled file.
     */
    class Task extends AsyncTask<String, Void, String> {

        private ResponseChatMsgs.ChatMsgEntity chatMsgEntity;

        public Task(ResponseChatMsgs.ChatMsgEntity chatMsgEntity) {
            this.chatMsgEntity = chatMsgEntity;
        }

        @Override
        protected String doInBackground(String... params) {
            String oldFile = params[0];

            String key = null;
            try {
                HashMap<String, Object> map = BitmapUtils.scaleImageToFile(oldFile);
                // The scaled file's path is the result; any failure returns null.
                key = (String) map.get("new_file");
                int targetWidth = (Integer) map.get("targetWidth");
                int targetHeight = (Integer) map.get("targetHeight");
            } catch (Exception e) {
                e.printStackTrace();
                key = null;
            }
            return key;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String key = result;
            chatMsgEntity.content.image_key = key;
            submitImageMsg(key, chatMsgEntity);
        }
    }

    /**
     * The first attempt, where content.map is still null, goes through FeedService.uploadFile. A
     * retry reuses the file_key and token saved in content.map and uploads straight to Qiniu, so
     * the same stored key is used again.
     */
    void submitImageMsg(String localIconPath, final ResponseChatMsgs.ChatMsgEntity msgEntity) {
        UploadCallback callback = new UploadCallback() {

            @Override
            public void beforeUpload() {
                super.beforeUpload();
                // When the callback's obj holds upload data it is saved on the entry for later
                // retries; otherwise obj is restored from the saved map.
                HashMap<String, Object> map = (HashMap<String, Object>) obj;
                if (map != null)
                    msgEntity.content.map = map;
                else
                    obj = msgEntity.content.map;
            }

            @Override
            public void fail() {
                // The entry is marked cached for resend, and the adapter refresh goes through
                // runOnUiThread so it runs on the main thread whichever thread calls fail.
                Toast.makeText(IgniteApplication.getInstance(), R.string.send_fail, Toast.LENGTH_SHORT)
                        .show();

                msgEntity.cache = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void success(String key) {
                try {
                    // The uploaded key and the stored width and height are sent as a JSON string
                    // with message type 2; the key is also kept in content.text.
                    HashMap<String, Object> map = (HashMap<String, Object>) obj;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("image_key", key);
                    jsonObject.put("height", map.get("height"));
                    jsonObject.put("width", map.get("width"));
                    String msg = jsonObject.toString();

                    msgEntity.content.text = key;

                    sendMsg(msg, 2, msgEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        com.qiniu.android.storage.UpProgressHandler mUpProgressHandler = new com.qiniu.android.storage.UpProgressHandler() {

            // Stores the upload progress on the entry and refreshes the adapter on the main thread
            // so the row can show it.
            @Override
            public void progress(String arg0, double arg1) {
                System.out.println("---percent---" + arg1);
                msgEntity.percent = arg1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        // Only the progress handler is set; the other upload options are left null or false.
        UploadOptions mUploadOptions = new UploadOptions(null, null, false, mUpProgressHandler, null);
        if (msgEntity.content.map == null) {
            FeedService.uploadFile(localIconPath, "chat", callback, mUploadOptions);
        } else {
            ResponseChatMsgs.Content content = msgEntity.content;
            Map<String, Object> map = content.map;
            String fileKey = (String) map.get("file_key");
            String uploadToken = (String) map.get("token");
            // If the direct upload throws, the failure path runs so the entry is still marked for
            // resend.
            try {
                FeedService.uploadToQiniu(content.image_key, fileKey, uploadToken, callback,
                        mUploadOptions);
            } catch (Exception e) {
                if (callback != null) {
                    callback.fail();
                }
            }
        }
    }

    /**
     * The entry is added and shown before the request, and the same object is passed to sendMsg so
     * the response updates this row.
     */
    private void submitTextMsg(String msg) {
        ResponseChatMsgs.ChatMsgEntity chatMsgEntity = getChatMsgEntity(msg, 1);

        chatMsgList.add(chatMsgEntity);
        mAdapter.notifyDataSetChanged();
        sendMsg(msg, 1, chatMsgEntity);
    }

    /**
     * Opens the partner's profile with FROM 1; chatUid must parse as an int, and a parse failure
     * or null uid is swallowed so nothing opens.
     */
    void toUserMainPage() {
        try {
            Intent intent = new Intent(this, FollowProfileActivity.class);
            intent.putExtra("FROM", 1);
            intent.putExtra("U_ID", Integer.parseInt(chatUid));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    protected void findViews() {
        tv_name = (TextView) findView(R.id.tv_name);

        editText = (ChatEditText) findView(R.id.editText);

        mmPullDownView = (MMPullDownView) findView(R.id.chatting_pull_down_view);
        listView = (ListView) findView(R.id.listView);

        tv_send = (TextView) findView(R.id.tv_send);
        sendView = findView(R.id.send);
        plusView = findView(R.id.plus);

        fl_right = (FrameLayout) findView(R.id.fl_right);

        plusFunctionView = findView(R.id.plus_function);
    }

    @Override
    protected void initDatas() {
        editText.clearFocus();

        // A uid extra makes this a one-to-one chat, and the partner uid is known at once.
        if (getIntent().hasExtra("uid")) {
            uid = getIntent().getStringExtra("uid");

            chatUid = uid;
        }

        // The saved keyboard height is stored as a string; the 150dp dimension is the default
        // before any keyboard has been measured.
        int defaultHeight = (int) getResources().getDimension(R.dimen.dimension_150);
        keyboardHeight = Integer.parseInt(PrefUtils.getFromPrefs(baseAct, "SOFT_KEYBOARD_HEIGHT", ""
                + defaultHeight));

        // The CHAT_GROUP extra must be present: its title is read right away and its id is used
        // whenever uid is empty.
        chatGroup = (ChatGroupEntity) getIntent().getSerializableExtra("CHAT_GROUP");

        tv_name.setText(TextUtils.isEmpty(chatGroup.group_title) ? "" : chatGroup.group_title);

        // The pull-down view calls refreshData to load older pages and asks the top listener
        // whether the list is at its top.
        mmPullDownView.setTopViewInitialize(true);
        mmPullDownView.setIsCloseTopAllowRefersh(false);
        mmPullDownView.setHasbottomViewWithoutscroll(false);
        mmPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
        mmPullDownView.setOnListViewTopListener(mOnListViewTopListener);
        listView.setOnScrollListener(mOnScrollListener);
        // With normal transcript mode the list scrolls to new rows only when it is already showing
        // the bottom.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        listView.setOnTouchListener(mOnTouchListener);
        registerForContextMenu(listView);
        // The adapter gets the list itself, so later changes to chatMsgList show after
        // notifyDataSetChanged, and it gets mHandler as well.
        mAdapter = new ChatMessageAdapter(this, chatMsgList, mHandler);
        listView.setAdapter(mAdapter);

        showLoadingDialog();

        // The first fetch runs at once; the repeating poll starts from onResume.
        getNewMsg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera or gallery result adds nothing.
        if (resultCode == RESULT_CANCELED)
            return;

        // Request code 100 is handled as the camera result and sends the file held in photo.
        if (requestCode == 100) {
            try {
                String path = photo.getCanonicalPath();
                submitImageMsg(path);

                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 8304) {
            ArrayList<String> tempList = (ArrayList<String>) data
                    .getStringArrayListExtra("DATA");
            if (tempList != null && tempList.size() > 0) {
                for (String url : tempList) {
                    submitImageMsg(url);
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_layout:
                selectPhoto();
                break;
            case R.id.camera_layout:
                startCamera();
                break;
            case R.id.fl_cancel:
                finish();
                break;
            case R.id.fl_right:
                getUidToUserMainPage();
                break;
            case R.id.send:
                // The scroll to the last row is posted so it runs after the list has laid out any
                // new row.
                listView.post(new Runnable() {

                    @Override
                    public void run() {
                        listView.setSelection(mAdapter.getCount() - 1);
                    }
                });

                // With text present the button sends it. Without text it cycles: if the keyboard
                // is showing it is hidden and, because isForceHide is false, the hide callback
                // opens the tools; if not, the tools are shown; if the tools are already open, the
                // keyboard is opened, and its show callback closes them.
                if (isText) {
                    String msg = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(msg)) {
                        showToast("请输入聊天内容");
                        return;
                    }
                    // Clearing the box before sending triggers afterTextChanged, which sets isText
                    // to false and brings back the plus icon.
                    editText.setText("");
                    submitTextMsg(msg);
                } else {
                    if (isSoftKeyboardShow) {
                        isForceHide = false;
                        hideSoftInput();
                    } else {
                        if (isFirstShowTools) {
                            editText.clearFocus();
                            showTools();
                        } else {
                            editText.requestFocus();
                            KeyboardUtils.showKeyboard(editText, getBaseContext());
                        }
                    }
                }
                break;

        }
    }

    /**
     * Stops the poll chain and any pending delayed work before the activity goes away.
     */
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 点击返回，退出
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open tools panel and consumes the key; only with the panel
                // closed does it reach the default handling.
                if (plusFunctionView.getVisibility() == View.VISIBLE) {
                    hideTools();
                    ret = true;
                } else {
                    ret = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }
        return ret;
    }

    protected void onPause() {
        super.onPause();
        // isPaused stops a successful send from restarting the poll while the screen is hidden.
        isPaused = true;

        cancelDialog();

        // The handler is cleared before the delayed hide is posted, so the hide survives while the
        // poll chain stops.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideTools();
            }
        }, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

        // The first poll after returning runs 10 s later and then repeats itself.
        mHandler.sendEmptyMessageDelayed(1, 1000 * 10);
    }

    @Override
    protected void setEvents() {
        findViewById(R.id.photo_layout).setOnClickListener(this);
        findViewById(R.id.camera_layout).setOnClickListener(this);
        findViewById(R.id.fl_cancel).setOnClickListener(this);
        findViewById(R.id.fl_right).setOnClickListener(this);
        sendView.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows the plus icon and hides the send label; any text swaps them
                // and turns the button into send.
                if (TextUtils.isEmpty(s.toString())) {
                    isText = false;
                    plusView.setVisibility(View.VISIBLE);
                    tv_send.setVisibility(View.INVISIBLE);
                } else {
                    plusView.setVisibility(View.INVISIBLE);
                    tv_send.setVisibility(View.VISIBLE);
                    isText = true;
                }
            }
        });

        // Resets the height to the 150dp default before the layout listener measures the real
        // keyboard.
        keyboardHeight = (int) getResources().getDimension(R.dimen.dimension_150);

        rootView = (SoftKeyboardListenRelativeLayout) findView(R.id.root);

        // On each layout pass the keyboard height is estimated as the window height minus the root
        // view height minus the parent's top. For example, 1920 - 1000 - 75 gives 845. Math.max
        // keeps the largest value seen so far, and it is saved for the next visit.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 获取屏幕的高度
                        int screenHeight = rootView.getRootView().getHeight();
                        // 计算键盘的高度
                        int heightDifference = screenHeight - rootView.getHeight()
                                - ((View) rootView.getParent()).getTop();
                        keyboardHeight = Math.max(heightDifference, keyboardHeight);
                        PrefUtils.saveToPrefs(baseAct, "SOFT_KEYBOARD_HEIGHT", "" + keyboardHeight);
                        System.out.println("heightDiff:" + keyboardHeight);
                    }
                });

        // These callbacks keep the keyboard and the tools panel from sharing the bottom area, and
        // they act only when the box is empty.
        rootView.addSoftKeyboardLsner(new SoftKeyboardListenRelativeLayout.SoftKeyboardLsner() {

            @Override
            public void onSoftKeyboardShow() {
                isSoftKeyboardShow = true;
                if (!isText) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideTools();
                        }
                    });
                }
            }

            @Override
            public void onSoftKeyboardHide() {
                isSoftKeyboardShow = false;
                // When the keyboard closes, the tools replace it unless the back key or a list
                // touch closed it; both flags are reset for the next close.
                if (!isText) {
                    if (!isBackPressed) {
                        if (!isForceHide) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTools();
                                }
                            });
                        }
                        isForceHide = false;
                    }
                    isBackPressed = false;
                }
            }
        });

        // Back before the IME handles it marks the close as a back press and hides the tools;
        // returning false lets the keyboard still close normally.
        editText.setOnKeyPreImeListener(new ChatEditText.OnKeyPreImeListener() {

            @Override
            public boolean onKey(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    isBackPressed = true;
                    hasWindowFocus();
                    hideTools();
                }
                return false;
            }
        });
    }

    /**
     * Records a um_chat analytics event each time the screen sets its layout.
     */
    @Override
    protected void setLayout() {
        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_chat");
        setContentView(R.layout.layout_chat);
    }

}
