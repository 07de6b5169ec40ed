/*
 * Runs a chat screen for a one-to-one conversation (when a "uid" extra is given) or a group,
 * always reading the group from the "CHAT_GROUP" extra, and shows an in-memory message list
 * through ChatAdapter. New messages come from a Handler loop that calls chat/msg/list with the
 * newest known id every 10 seconds while the screen is resumed. Older pages load through
 * MMPullDownView's refresh callback, using the oldest id as a cursor. Outgoing text and images are
 * first added to the list as pending entries and then posted to chat/msg/send; images are resized
 * in an AsyncTask and uploaded through FeedServer before sending, and progress, failure and resend
 * state are written back onto the same entity. A set of boolean flags coordinates the soft
 * keyboard with the extra-tools panel, which takes the keyboard's measured height and opens or
 * closes in its place.
 */
package com.android.ignite.activity;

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
import com.android.ignite.adapter.ChatAdapter;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.customView.ChatEditText;
import com.android.ignite.customView.SoftKeyboardListenRelativeLayout;
import com.android.ignite.customView.chatlist.MMPullDownView;
import com.android.ignite.customView.chatlist.OnListViewBottomListener;
import com.android.ignite.customView.chatlist.OnListViewTopListener;
import com.android.ignite.customView.chatlist.OnRefreshAdapterDataListener;
import com.android.ignite.entity.ChatGroupEntity;
import com.android.ignite.entity.ChatMemberEntity;
import com.android.ignite.entity.ResponseChatGroupInfo;
import com.android.ignite.entity.ResponseChatMsgs;
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.framework.gallery.GalleryActivity;
import com.android.ignite.framework.util.BitmapUtil;
import com.android.ignite.framework.util.CameraUtil;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.PrefUtils;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.util.Config;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.KeyBoardUtils;
import com.android.ignite.util.NetworkStatues;
import com.android.ignite.util.Session;
import com.android.ignite.util.log.LogManager;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聊天详情主页面
 */
public class ChatActivity extends BaseActivity {

    private SoftKeyboardListenRelativeLayout rootView;

    private TextView tv_name;

    private MMPullDownView mmPullDownView;

    private ListView listView;

    private ChatAdapter mAdapter;

    private ChatEditText editText;

    private TextView tv_send;

    private View sendView;

    private View plusView;

    private File photo;

    private View plusFunctionView;

    /**
     * Height in pixels given to the tools panel. It starts at dimension_150, only grows as the
     * global-layout listener measures larger keyboard gaps, and is persisted under
     * SOFT_KEYBOARD_HEIGHT so later screens start with the measured value.
     */
    private int keyboardHeight;

    /**
     * Set once a page of older messages returns fewer than 20 items, returns none, or fails; after
     * that the pull-down refresh stops requesting pages.
     */
    private boolean isEnd;

    /**
     * True while an older-page request is in flight, so that repeated pull-down refreshes cannot
     * start a second one.
     */
    private boolean isLoading;

    /**
     * Peer id for a one-to-one chat. When it is non-empty, every request sends "uid"; otherwise it
     * sends the group's "group_id".
     */
    private String uid;

    /**
     * Id of the other member, used to open their profile. It starts as uid and is otherwise filled
     * from group member lists, taking the first member whose uid differs from the session user.
     */
    private String chatUid;

    ChatGroupEntity chatGroup;

    private FrameLayout fl_right;

    /**
     * Backing list shared with ChatAdapter, oldest message first. add skips an entry already
     * present according to its equals, yet still returns true, so a repeated single add leaves one
     * copy. Callers filter with contains before using addAll.
     */
    private List<ResponseChatMsgs.ChatMsgEntity> chatMsgList = new ArrayList<ResponseChatMsgs.ChatMsgEntity>() {
        public boolean add(ResponseChatMsgs.ChatMsgEntity object) {
            if (contains(object)) {
                return true;
            } else {
                return super.add(object);
            }
        }

    };

    /**
     * Mirrors whether the input box holds any text. While true the send button sends, and keyboard
     * show or hide events leave the tools panel alone.
     */
    private boolean isText = false;

    private boolean isSoftKeyboardShow = false;

    /**
     * Set by the back key before the IME handles it, so the keyboard hide that follows does not
     * reopen the tools panel; cleared again by that hide event.
     */
    private boolean isBackPressed = false;

    /**
     * True whenever the tools panel is hidden (hideTools sets it and showTools clears it). The
     * send button uses it to choose between opening the panel and opening the keyboard.
     */
    private boolean isFirstShowTools = true;

    /**
     * Set when a touch on the list hides the keyboard, so the hide callback skips showTools once;
     * the callback resets it afterwards.
     */
    private boolean isForceHide = false;

    @Override
    protected void setLayout() {
        // Records an analytics event each time the layout is set, before the content view is
        // inflated.
        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_chat");
        setContentView(R.layout.layout_chat);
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
                // Any non-empty text, whitespace included, swaps the plus button for the send
                // label; the send click later trims and rejects text that is only whitespace.
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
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

        // Fallback panel height used until a keyboard is measured.
        keyboardHeight = (int) getResources().getDimension(R.dimen.dimension_150);

        rootView = (SoftKeyboardListenRelativeLayout) findView(R.id.root);
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Keyboard gap = full window height − this layout's height − the parent's top
                // offset. For example, 1920 − 1100 − 75 = 745 px, and keyboardHeight becomes
                // max(745, its previous value).
                int rootHeight = rootView.getRootView().getHeight();
                int y = ((View) rootView.getParent()).getTop();
                int height = rootHeight - rootView.getHeight() - y;
                keyboardHeight = Math.max(height, keyboardHeight);
                // Saves on every layout pass, so the stored value always holds the largest gap
                // seen so far.
                PrefUtils.saveToPrefs(baseAct, "SOFT_KEYBOARD_HEIGHT", "" + keyboardHeight);
                System.out.println("heightDiff:" + keyboardHeight);
            }
        });

        rootView.addSoftKeyboardLsner(new SoftKeyboardListenRelativeLayout.SoftKeyboardLsner() {

            @Override
            public void onSoftKeyboardShow() {
                // When the keyboard appears with an empty input, the tools panel is hidden so the
                // two do not stack.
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
                // The panel replaces the keyboard only when the input is empty and the hide was
                // not caused by the back key or a list touch. In those two cases the one-shot
                // flags are cleared here instead.
                isSoftKeyboardShow = false;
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

        editText.setOnKeyPreImeListener(new ChatEditText.OnKeyPreImeListener() {

            @Override
            public boolean onKey(int keyCode, KeyEvent event) {
                // Runs before the IME consumes the back key. It marks the press and hides the
                // panel, and returns false so the keyboard still closes normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    isBackPressed = true;
                    hasWindowFocus();
                    hideTools();
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // Posted so that the scroll to the last item runs after the list has laid out any
                // message added below.
                listView.post(new Runnable() {

                    @Override
                    public void run() {
                        listView.setSelection(mAdapter.getCount() - 1);
                    }
                });
                // In text mode the trimmed text is sent; otherwise the button toggles between the
                // keyboard and the tools panel.
                if (isText) {
                    String msg = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(msg)) {
                        showToast("请输入聊天内容");
                        return;
                    }

                    // The box is cleared before sending, so afterTextChanged switches back to
                    // non-text mode straight away.
                    editText.setText("");
                    submitTextMsg(msg);
                } else {
                    // Hiding the keyboard with isForceHide false lets the keyboard-hide callback
                    // open the tools panel in its place.
                    if (isSoftKeyboardShow) {
                        isForceHide = false;
                        hideSoftInput();
                    } else {
                        // With no keyboard showing, a hidden panel is opened; a visible panel is
                        // replaced by the keyboard, and its show event then hides the panel.
                        if (isFirstShowTools) {
                            editText.clearFocus();
                            showTools();
                        } else {
                            editText.requestFocus();
                            KeyBoardUtils.openKeybord(editText, getBaseContext());
                        }
                    }
                }
                break;
            case R.id.photo_layout:
                selectPhoto();
                break;
            case R.id.fl_cancel:
                finish();
                break;
            case R.id.fl_right:
                getUidToUserMainPage();
                break;
            case R.id.camera_layout:
                startCamera();
                break;
        }
    }

    /**
     * Opens the panel at the measured keyboard height, so it occupies the same space the keyboard
     * did. Clearing focus keeps the input from pulling the keyboard back up.
     */
    private void showTools() {
        isFirstShowTools = false;
        plusFunctionView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) plusFunctionView.getLayoutParams();
        lp.height = keyboardHeight;
        plusFunctionView.setLayoutParams(lp);
        editText.clearFocus();
    }

    private void hideTools() {
        isFirstShowTools = true;
        plusFunctionView.setVisibility(View.GONE);
    }

    @Override
    protected void initDatas() {
        // Reads the optional peer uid, restores the stored keyboard height, and requires the
        // "CHAT_GROUP" extra, which is dereferenced right away. Pull-down and list listeners are
        // wired before the adapter is attached, then the first fetch starts behind a loading
        // dialog.
        editText.clearFocus();
        if (getIntent().hasExtra("uid")) {
            uid = getIntent().getStringExtra("uid");
            chatUid = uid;
        }
        int d_150 = (int) getResources().getDimension(R.dimen.dimension_150);
        String height = PrefUtils.getFromPrefs(baseAct, "SOFT_KEYBOARD_HEIGHT", "" + d_150);
        // The stored string is always written from an int, with the dimension as default, so
        // parseInt gets a number.
        keyboardHeight = Integer.parseInt(height);

        chatGroup = (ChatGroupEntity) getIntent().getSerializableExtra("CHAT_GROUP");
        tv_name.setText(TextUtils.isEmpty(chatGroup.group_title) ? "" : chatGroup.group_title);

        mmPullDownView.setTopViewInitialize(true);
        mmPullDownView.setIsCloseTopAllowRefersh(false);
        mmPullDownView.setHasbottomViewWithoutscroll(false);
        mmPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
        mmPullDownView.setOnListViewTopListener(mOnListViewTopListener);

        listView.setOnScrollListener(mOnScrollListener);
        // With normal transcript mode the list follows new items only when it is already scrolled
        // to the bottom.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        listView.setOnTouchListener(mOnTouchListener);
        registerForContextMenu(listView);

        mAdapter = new ChatAdapter(this, chatMsgList, mHandler);
        listView.setAdapter(mAdapter);

        showLoadingDialog();
        getNewMsg();
    }

    /**
     * Posts one message. While the request runs the send button is disabled and re-enabled in
     * onFinish. chatMsgEntity is the local pending entry to update and may be null.
     */
    private void sendMsg(String content, int msg_type, final ResponseChatMsgs.ChatMsgEntity chatMsgEntity) {
        sendView.setEnabled(false);

        HashMap<String, Object> params = new HashMap<String, Object>();
        if (TextUtils.isEmpty(uid)) {
            params.put("group_id", chatGroup.id);
        } else {
            params.put("uid", uid);
        }
        params.put("msg", content);
        params.put("msg_type", msg_type);

        MyAsyncHttpClient.post("chat/msg/send", params, new BaseAHRHandler() {

            @Override
            public void onSuccess(String data) {
                try {
                    if (chatMsgEntity != null) {
                        // The returned server id replaces the local entry's empty id, which lets
                        // getLastId and duplicate checks match it against polled messages.
                        int msg_id = new JSONObject(data).getJSONObject("data").getInt("msg_id");
                        chatMsgEntity.id = "" + msg_id;
                        chatMsgEntity.cache = false;
                        // percent 1 marks the entry as fully sent; failure paths below set cache
                        // true and percent 0, which the resend dialog later resets.
                        chatMsgEntity.percent = 1;
                    }
                    // While the screen is resumed this restarts polling. Any pending poll or 298
                    // message is dropped, a fetch runs 1.5 s after a successful send, and what 1
                    // then repeats every 10 s.
                    if (isActive) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.sendEmptyMessageDelayed(1, 1500);
                    }

                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    LogManager.LogShow(e);
                }
            }

            @Override
            public void onExcepton(String data) {
                super.onExcepton(data);
                if (chatMsgEntity != null) {
                    chatMsgEntity.cache = true;
                    chatMsgEntity.percent = 0;
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code) {
                Toast.makeText(IgniteApplication.getInstance(), R.string.send_fail, Toast.LENGTH_SHORT).show();
                if (chatMsgEntity != null) {
                    chatMsgEntity.cache = true;
                    chatMsgEntity.percent = 0;
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                sendView.setEnabled(true);
            }
        });
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the input box's window token, so it works whichever view currently holds focus.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Checked only when scrolling stops. If the child looked up by the first visible
            // position sits at top 0, the pull-down view starts its top scroll, which can lead to
            // refreshData.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                View topView = listView.getChildAt(listView.getFirstVisiblePosition());
                if (topView != null && topView.getTop() == 0) {// 滑动到顶部了
                    mmPullDownView.startTopScroll();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the list hides both keyboard and panel. isForceHide stops the
            // keyboard-hide callback from reopening the panel, and returning false lets the list
            // still scroll.
            isForceHide = true;
            hideSoftInput();
            hideTools();
            return false;
        }
    };

    private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

        @Override
        public void refreshData() {
            // An empty list is excluded because paging uses the first message's id as its cursor.
            if (!isEnd && !isLoading && chatMsgList.size() != 0) {
                getNextPageData();
            }
        }
    };

    private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {

        @Override
        public boolean getIsListViewToBottom() {
            if (listView.getChildCount() - 1 < 0
                    || listView.getChildAt(listView.getChildCount() - 1) == null
                    || listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()
                    && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {// 如果滑动到底部了
                return true;
            }
            return false;
        }
    };

    private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {

        @Override
        public boolean getIsListViewToTop() {
            // Looks up the child at the first visible position and reports the top only when that
            // child's top edge is exactly 0.
            View topListView = listView.getChildAt(listView.getFirstVisiblePosition());

            if (topListView != null && topListView.getTop() == 0) {// 滑动到顶部了
                return true;
            }
            return false;
        }
    };

    private void getNextPageData() {
        // Pages backwards: cursor is the oldest loaded message id and count 20, so a short page
        // means no older history remains.
        isLoading = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (TextUtils.isEmpty(uid)) {
            params.put("group_id", chatGroup.id);
        } else {
            params.put("uid", uid);
        }
        params.put("cursor", chatMsgList.get(0).id);
        params.put("count", 20);

        MyAsyncHttpClient.get("chat/msg/list", params, new BaseAHRHandler() {

            @Override
            public void onSuccess(String data) {
                try {
                    ResponseChatMsgs response = JsonUtil.fromJson(data, ResponseChatMsgs.class);
                    if (response.code != 200) {
                        showToast(response.msg);
                        return;
                    }

                    List<ResponseChatMsgs.ChatMsgEntity> lists = response.data.msgs;
                    if (lists != null && lists.size() > 0) {
                        if (lists.size() < 20) {
                            isEnd = true;
                        }
                        List<ResponseChatMsgs.ChatMsgEntity> _lists = new ArrayList<ResponseChatMsgs.ChatMsgEntity>();
                        for (ResponseChatMsgs.ChatMsgEntity entity : lists) {
                            // Only unseen messages are kept, so overlap with already loaded items
                            // never duplicates rows.
                            if (!chatMsgList.contains(entity)) {
                                _lists.add(entity);
                            }
                        }
                        // The first of the older batch always shows its timestamp, and initList
                        // sets the rest by their gaps.
                        _lists.get(0).alwaysDisplayTime = true;
                        initList(_lists);
                        chatMsgList.addAll(0, _lists);
                        mAdapter.notifyDataSetChanged();

                        // Selecting the last prepended row keeps the rows that were on screen just
                        // below the viewport instead of jumping to the top.
                        listView.setSelection(lists.size() - 1);
                    } else {
                        isEnd = true;
                    }
                } catch (Exception e) {
                    LogManager.LogShow(e);
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                isEnd = true;
            }

            @Override
            public void onFinish() {
                // Runs on success or failure, clearing the loading guard so a later pull can fetch
                // again.
                mmPullDownView.setIsCloseTopAllowRefersh(false);
                isLoading = false;
            }
        });
    }

    /**
     * Walks from the last element down to index 1, setting each message's time flag from the gap
     * to its predecessor; index 0 is left for callers. Example with 10:00, 10:05, 10:20: index 1
     * gets false (5 min) and index 2 gets true (15 min).
     */
    private void initList(List<ResponseChatMsgs.ChatMsgEntity> data) {
        for (int i = data.size() - 1; i >= 0; i--) {
            ResponseChatMsgs.ChatMsgEntity cur = data.get(i);
            if (i == 0) {
                break;
            }
            ResponseChatMsgs.ChatMsgEntity pre = data.get(i - 1);
            if (diffMoreThan10Minute(pre, cur)) {
                cur.alwaysDisplayTime = true;
            } else {
                cur.alwaysDisplayTime = false;
            }
        }
    }

    /**
     * what 1 polls for new messages and re-arms itself every 10 s; what 298 carries a message
     * entity in obj and opens the resend dialog for it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 1:
                    getNewMsg();
                    mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
                    break;
                case 298:
                    ResponseChatMsgs.ChatMsgEntity chatMsgEntity = (ResponseChatMsgs.ChatMsgEntity) msg.obj;
                    submitAlert(chatMsgEntity);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // The first poll after resuming runs 10 s later, then the what-1 handler keeps
        // rescheduling it.
        mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
    }

    private boolean isActive = false;

    /**
     * Guard so only one new-message request runs at a time. A poll that fires while one is in
     * flight is skipped, and onFinish clears the flag.
     */
    private boolean isGetNewMsg = false;

    private void getNewMsg() {
        // Without network access the poll does nothing, but the what-1 handler still schedules the
        // next attempt.
        if (!NetworkStatues.isAccessNetwork(getApplicationContext()) || isGetNewMsg) {
            return;
        }

        isGetNewMsg = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (TextUtils.isEmpty(uid)) {
            params.put("group_id", chatGroup.id);
        } else {
            params.put("uid", uid);
        }
        if (chatMsgList.size() > 0) {
            // lastid asks for messages after the newest one with a server id; without messages the
            // request omits it and gets the latest page.
            params.put("lastid", getLastId());
        }
        params.put("count", 20);

        MyAsyncHttpClient.get("chat/msg/list", params, new AHRHandler() {

            @Override
            public void onSuccess(String data) {
                try {
                    ResponseChatMsgs response = JsonUtil.fromJson(data, ResponseChatMsgs.class);
                    List<ResponseChatMsgs.ChatMsgEntity> lists = response.data.msgs;
                    if (lists != null && lists.size() > 0) {
                        List<ResponseChatMsgs.ChatMsgEntity> _lists = new ArrayList<ResponseChatMsgs.ChatMsgEntity>();
                        for (ResponseChatMsgs.ChatMsgEntity entity : lists) {
                            if (!chatMsgList.contains(entity)) {
                                _lists.add(entity);
                            }
                        }
                        initList(_lists);
                        chatMsgList.addAll(_lists);
                        // The oldest loaded message always shows its time, matching what
                        // getNextPageData does for each prepended batch.
                        chatMsgList.get(0).alwaysDisplayTime = true;
                        mAdapter.notifyDataSetChanged();

                        listView.setSelection(chatMsgList.size() - 1);
                    }

                    // The title falls back to the server's group title only when the intent gave
                    // none.
                    if (TextUtils.isEmpty(tv_name.getText().toString())) {
                        tv_name.setText(response.data.group_info.group.group_title);
                    }

                    // Fills chatUid from the first member who is not the session user, so the
                    // profile button can work without the group-info request.
                    if (TextUtils.isEmpty(chatUid) && response.data.group_info.members != null) {
                        for (ChatMemberEntity entity : response.data.group_info.members) {
                            if (!entity.uid.equals("" + Session.getUid())) {
                                chatUid = entity.uid;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogManager.LogShow(e);
                }
            }

            @Override
            public void onFinish() {
                isGetNewMsg = false;
            }
        });
    }

    /**
     * Searches from the newest entry backwards, because local pending messages sit at the end with
     * no id until sendMsg's success gives them one.
     */
    private String getLastId() {
        for (int i = chatMsgList.size() - 1; i >= 0; i--) {
            String id = chatMsgList.get(i).id;
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        return "";
    }

    /**
     * Opens the peer profile directly when chatUid is known; otherwise it loads the group info
     * first, keeping the button disabled until that request finishes.
     */
    private void getUidToUserMainPage() {
        if (TextUtils.isEmpty(chatUid)) {
            fl_right.setEnabled(false);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("group_id", chatGroup.id);
            MyAsyncHttpClient.get("chat/group/info", params, new BaseAHRHandler() {

                @Override
                public void onSuccess(String data) {
                    try {
                        ResponseChatGroupInfo response = JsonUtil.fromJson(data, ResponseChatGroupInfo.class);
                        if (response.code != 200) {
                            showToast(response.msg);
                            return;
                        }

                        if (response.data != null && response.data.members != null) {
                            for (ChatMemberEntity entity : response.data.members) {
                                // Same rule as in getNewMsg: the first member whose uid differs
                                // from the session user's becomes the peer.
                                if (!entity.uid.equals("" + Session.getUid())) {
                                    chatUid = entity.uid;
                                    break;
                                }
                            }
                        }

                        if (TextUtils.isEmpty(chatUid)) {
                            showToast(R.string.data_error);
                        } else {
                            toUserMainPage();
                        }
                    } catch (Exception e) {
                        LogManager.LogShow(e);
                        showToast(R.string.data_error);
                    }
                }

                @Override
                public void onFailure(int code) {
                    super.onFailure(code);
                    showToast(R.string.data_error);
                }

                @Override
                public void onFinish() {
                    fl_right.setEnabled(true);
                }
            });
        } else {
            toUserMainPage();
        }
    }

    /**
     * The profile screen receives FROM 1 and the peer id parsed as an int; a parse failure ends in
     * the empty catch and nothing opens.
     */
    private void toUserMainPage() {
        try {
            Intent intent = new Intent(this, FollowProfileActivity.class);
            intent.putExtra("FROM", 1);
            intent.putExtra("U_ID", Integer.parseInt(chatUid));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is Activity.RESULT_CANCELED, so cancelled camera or gallery results
        // are ignored.
        if (resultCode != 0) {
            if (requestCode == 100) {// 拍照
                try {
                    // Sends the file created by startCamera, whose path was kept in photo while
                    // the camera ran.
                    submitImageMsg(photo.getCanonicalPath());
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 8304) {
                // The gallery returns its picks under "DATA"; each is sent as its own image
                // message, followed by one adapter refresh.
                ArrayList<String> files = data.getStringArrayListExtra("DATA");
                if (files != null && files.size() > 0) {
                    for (String file : files) {
                        submitImageMsg(file);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The pending entry is added right away while Task resizes the file in the background. The
     * caller refreshes the adapter, and Task's onPostExecute starts the upload.
     */
    private void submitImageMsg(final String file) {
        final ResponseChatMsgs.ChatMsgEntity chatMsgEntity = getChatMsgEntity(file, 2);

        new Task(chatMsgEntity).execute(file);

        chatMsgList.add(chatMsgEntity);
    }

    /**
     * The entry is built before it is added to the list, so its time flag compares against the
     * previous last message rather than itself.
     */
    private void submitTextMsg(String content) {
        ResponseChatMsgs.ChatMsgEntity chatMsgEntity = getChatMsgEntity(content, 1);
        chatMsgList.add(chatMsgEntity);
        mAdapter.notifyDataSetChanged();
        sendMsg(content, 1, chatMsgEntity);
    }

    /**
     * Builds a local pending message from the session user: file is the text for type 1 and the
     * image path for type 2. percent 0.001 differs from both the failed value 0 and the sent value
     * 1.
     */
    private ResponseChatMsgs.ChatMsgEntity getChatMsgEntity(String file, int type) {
        ResponseChatMsgs msgs = new ResponseChatMsgs();
        ResponseChatMsgs.ChatMsgEntity chatMsgEntity = msgs.new ChatMsgEntity();
        chatMsgEntity.uid = "" + Session.getUid();
        chatMsgEntity.type = type;
        ResponseChatMsgs.Content content = msgs.new Content();
        if (type == 1) {
            content.text = file;
        } else if (type == 2) {
            content.image_key = file;
        }
        chatMsgEntity.content = content;
        chatMsgEntity.percent = 0.001;
        chatMsgEntity.created_time = DateUtil.curDateTimeStr();
        // Must run before the entity is added to chatMsgList, since the comparison takes the
        // list's current last element.
        chatMsgEntity.alwaysDisplayTime = diffMoreThan10Minute(chatMsgEntity);
        ResponseChatMsgs.ChatUserEntity userEntity = msgs.new ChatUserEntity();
        chatMsgEntity.user = userEntity;
        userEntity.avatar = Session.getUser().getAvatar();
        userEntity.nickname = Session.getUser().getNickname();
        userEntity.uid = "" + Session.getUid();
        return chatMsgEntity;
    }

    private boolean diffMoreThan10Minute(ResponseChatMsgs.ChatMsgEntity chatMsgEntity) {
        // An empty list means this is the first message, so its time is always shown.
        if (chatMsgList == null || chatMsgList.size() == 0) {
            return true;
        }
        ResponseChatMsgs.ChatMsgEntity lastChatMsgEntity = chatMsgList.get(chatMsgList.size() - 1);
        return diffMoreThan10Minute(lastChatMsgEntity, chatMsgEntity);
    }

    private boolean diffMoreThan10Minute(ResponseChatMsgs.ChatMsgEntity preChatMsgEntity,
            ResponseChatMsgs.ChatMsgEntity nextChatMsgEntity) {
        String time = preChatMsgEntity.created_time;
        try {
            long previousMillisTime = DateUtil.sdf.parse(time).getTime();
            long curMillisTime = DateUtil.sdf.parse(nextChatMsgEntity.created_time).getTime();

            // Ten minutes in milliseconds, and only a strictly larger gap counts. Example:
            // 10:00:00 to 10:10:00 is exactly 600000 ms, so false; to 10:10:01 it is true. A parse
            // failure also returns false.
            long dividertime = 10 * 1000 * 60;
            if (curMillisTime - previousMillisTime > dividertime) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uploads an image and then sends its key as a type-2 message. The OnComplete callbacks and
     * the progress handler all write onto the same chatMsgEntity and refresh the adapter on the UI
     * thread.
     */
    private void submitImageMsg(final String file, final ResponseChatMsgs.ChatMsgEntity chatMsgEntity) {

        OnComplete onComplete = new OnComplete() {
            public void success(String key) {
                try {
                    // The upload details map supplies the image height and width, which are sent
                    // with the key as a JSON string message body.
                    HashMap<String, String> map = (HashMap<String, String>) obj;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("image_key", key);
                    jsonObject.put("height", map.get("height"));
                    jsonObject.put("width", map.get("width"));
                    chatMsgEntity.content.text = key;
                    sendMsg(jsonObject.toString(), 2, chatMsgEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };

            @Override
            public void beforeUpload() {
                super.beforeUpload();
                HashMap<String, String> _obj = (HashMap<String, String>) obj;
                // On the first upload the map from the uploader is kept on the entity. On a
                // resend, the kept map is put back into obj so success can still read its height
                // and width.
                if (_obj != null) {
                    chatMsgEntity.content.map = _obj;
                } else {
                    obj = chatMsgEntity.content.map;
                }
            }

            public void fail() {
                Toast toast = Toast.makeText(IgniteApplication.getInstance(), R.string.send_fail, Toast.LENGTH_SHORT);
                toast.show();
                chatMsgEntity.cache = true;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            };
        };

        UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                System.out.println("---percent---" + percent);
                // percent goes from 0 to 1 during the upload, and the row shows it after each
                // UI-thread refresh.
                chatMsgEntity.percent = percent;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, null);

        // With no stored map this is a first upload into the "chat" area. Otherwise it resends
        // with the saved file_key and token, and an exception from that path is routed to fail so
        // the entry is marked as failed.
        if (chatMsgEntity.content.map == null) {
            FeedServer.submitFile(file, "chat", onComplete, uploadOptions);
        } else {
            Map<String, String> map = chatMsgEntity.content.map;
            String file_key = map.get("file_key");
            String token = map.get("token");
            try {
                FeedServer.submitFile(chatMsgEntity.content.image_key, file_key, token, onComplete, uploadOptions);
            } catch (Exception e1) {
                if (onComplete != null) {
                    onComplete.fail();
                }
            }
        }
    }

    private void selectPhoto() {
        Intent intent = new Intent(baseAct, GalleryActivity.class);
        // At most 9 images can be picked. Request code 8304 matches the gallery branch in
        // onActivityResult.
        intent.putExtra("MAX", 9);
        startActivityForResult(intent, 8304);
    }

    private void startCamera() {
        // The loading dialog shown here is cancelled in onPause, which runs when the camera screen
        // covers this one.
        showLoadingDialog();
        // The name carries the current time in milliseconds, so each capture gets its own file in
        // the feed image folder.
        String photo_name = "clan_" + System.currentTimeMillis() + ".jpg";
        File basePath = Config.getBaseFeedImagePath();
        photo = new File(basePath, photo_name);
        CameraUtil.startCamera(baseAct, photo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        cancelDialog();
        // Removes every pending handler message, stopping the poll loop and any scheduled resend
        // prompt; the hide below is posted after this so it survives the removal.
        mHandler.removeCallbacksAndMessages(null);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideTools();
            }
        }, 300);
    }

    /**
     * Asks the user to resend a failed message. Images are uploaded again from the stored
     * image_key path, reusing the kept upload map. Text is sent again with percent 0.01 so the row
     * shows as pending until the request ends.
     */
    private void submitAlert(final ResponseChatMsgs.ChatMsgEntity dataEntity) {
        CustomAlertDialog alert = new CustomAlertDialog(baseAct, CustomAlertDialog.DialogStyle.ALERT);
        alert.setMessage(getStr(R.string.submit_msg_again))
                .setCustomTitle(getString(R.string.alert_title))
                .setPositiveButton(R.string.resubmit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (dataEntity.type == 2) {
                            dataEntity.cache = false;
                            mAdapter.notifyDataSetChanged();
                            submitImageMsg(dataEntity.content.image_key, dataEntity);
                        } else if (dataEntity.type == 1) {
                            dataEntity.cache = false;
                            dataEntity.percent = 0.01;
                            mAdapter.notifyDataSetChanged();
                            sendMsg(dataEntity.content.text, 1, dataEntity);
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes a visible tools panel and consumes the key; only when the
                // panel is hidden does the default back handling run.
                if (plusFunctionView.getVisibility() == View.VISIBLE) {
                    hideTools();
                } else {
                    result = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Resizes one image off the UI thread and then hands the result to the upload for its pending
     * entity.
     */
    class Task extends AsyncTask<String, Void, String> {
        private ResponseChatMsgs.ChatMsgEntity chatMsgEntity;

        public Task(ResponseChatMsgs.ChatMsgEntity chatMsgEntity) {
            this.chatMsgEntity = chatMsgEntity;
        }

        @Override
        protected String doInBackground(String... params) {

            String file = params[0];

            String newFile = null;
            try {
                // handleImage is expected to return the processed file path under "new_file"; any
                // failure here yields a null result.
                HashMap<String, Object> map = BitmapUtil.handleImage(file);
                newFile = (String) map.get("new_file");
                int targetWidth = (Integer) map.get("targetWidth");
                int targetHeight = (Integer) map.get("targetHeight");
            } catch (Exception e) {
                e.printStackTrace();
                newFile = null;
            }
            return newFile;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread. The processed path replaces the original path as image_key,
            // so a later resend uploads the resized file.
            chatMsgEntity.content.image_key = result;
            submitImageMsg(result, chatMsgEntity);
        }
    }

}
