/*
 * Shows one clan feed post and its comments, split into pages of 20, with each page held in its
 * own XListView inside a ViewFlipper. setLayout reads the feed ID and an optional comment ID from
 * the intent. initDatas then either loads page 1 directly, or first asks the server which page
 * holds that comment. getPostInfoData fills the post entry and the like and collect icons, while
 * getCommentData fills the current page and rebuilds the page-picker grid. Paging by pull gestures
 * or by the popup grid changes curPage, builds a fresh list view and flips to it. The fields list,
 * adapter and listView always refer to the most recently built page, and replies, likes, collects
 * and deletes update them in place after the server answers.
 */
package com.android.ignite.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.adapter.PostDetailAdapter;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.api.feed.FeedService;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.CmtQueryIndexResponseEntity;
import com.android.ignite.model.entity.CommentListResponseEntity;
import com.android.ignite.model.entity.CommentListResponseEntity.CommentEntity;
import com.android.ignite.model.entity.FeedInfoResponseEntity;
import com.android.ignite.model.entity.PageEntity;
import com.android.ignite.model.entity.PostListResponseEntity.UserEntity;
import com.android.ignite.model.entity.ReplyPostResponseEntity;
import com.android.ignite.model.entity.TagSearchResponseEntity.TagSearchEntity;
import com.android.ignite.model.entity.UpdateEntity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.customView.dialog.CancelAndYesDialog;
import com.android.ignite.ui.customView.stretchlistview.XListView;
import com.android.ignite.ui.view.post.EditTextBackEvent;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.KeyboardUtils;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ExtraUtil;
import com.android.ignite.utils.SafeHandler;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PostDetailActivity extends BaseActivity {

    /**
     * Sent as the count parameter of each comment request and used to derive totalPage.
     * getCmtIndex and the selection offsets in getCommentData use the literal 20, so changing this
     * value means changing those too.
     */
    private final int COUNT = 20;// 每次请求数据条数
    /**
     * Set to the live activity in setLayout and reset to null in onDestroy.
     */
    public static PostDetailActivity instance;
    /**
     * Recreated in every setLayout and handed to each PostDetailAdapter built in addListView. Its
     * messages are dispatched by MyHandler.
     */
    public static Handler handler;
    ImageView iv_top_like;
    ImageView iv_top_collect;
    CancelAndYesDialog noticeDialog;
    private LayoutInflater inflater;
    private View mainLayout;
    /**
     * Backing list of the current page only, cleared whenever addListView builds a new page. On
     * page 1, index 0 holds an entry with viewType 1, which the click and reply code treats as the
     * post itself rather than as a comment.
     */
    ArrayList<CommentEntity> list = new ArrayList<>();
    PostDetailAdapter adapter;
    EditText replyEt;
    TextView sendTv;
    FeedInfoResponseEntity feedEntity;
    int id;
    /**
     * Records whether a token existed when the screen was created. onResume uses it to reload the
     * post info exactly once after the user logs in from here.
     */
    private boolean isOriginLogin = false;
    private View replyTv;
    /**
     * The two clipboard services are both fetched, and onListItemLongClick picks one of them by
     * SDK level.
     */
    ClipboardManager cm = null;
    android.text.ClipboardManager cm2 = null;
    XListView listView;
    View replyLayout;
    /**
     * The what codes that MyHandler routes to the click and long-click handlers, with the
     * CommentEntity carried in obj.
     */
    public static final int CLICKMSG = 0;
    public static final int LONGCLICKMSG = 1;

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_post_detail);
        MobclickAgent.onEvent(IgniteApplication.getInstance(),
                "um_clan_feed_detail");
        // A missing ID gives 0, which is then used as the feed ID in every request.
        id = getIntent().getIntExtra("ID", 0);
        // A missing cmt_id yields 0, overriding the field's -1 initializer. initDatas treats 0 as
        // "no comment to jump to".
        cmt_id = getIntent().getIntExtra("cmt_id", 0);
        // Must exist before addListView, because every adapter is constructed with this handler.
        handler = new MyHandler(this);
        instance = this;
        isOriginLogin = UserSession.getToken() != null;
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm2 = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        inflater = LayoutInflater.from(this.baseAct);

    }

    /**
     * Holds the activity through SafeHandler's outer reference. Click and long-click messages go
     * to the list handlers, 200022 opens the report dialog, and 299 reloads the post info.
     */
    private class MyHandler extends SafeHandler<PostDetailActivity> {

        public MyHandler(PostDetailActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PostDetailActivity activity = outer.get();
            switch (msg.what) {
            case CLICKMSG:
                activity.onListItemClick((CommentEntity) msg.obj);
                break;

            case LONGCLICKMSG:
                activity.onListItemLongClick((CommentEntity) msg.obj);
                break;

            // Unlike the other cases, this calls showDialog on the enclosing activity directly
            // instead of through outer.
            case 200022:
                showDialog();

                break;

            case 299:
                activity.getPostInfoData();
                break;
            }
        };
    }

    public void showDialog() {
        // The reply bar stays hidden while the report dialog is open. Cancel and the IME back key
        // bring it back here.
        replyLayout.setVisibility(View.GONE);
        // onCreate is overridden because the dialog's content view, and so the EditTextBackEvent,
        // only exists once the dialog has been created.
        CustomAlertDialog inputServer = new CustomAlertDialog(this) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                final EditTextBackEvent editText = (EditTextBackEvent) findViewById(R.id.content);
                // Pressing back in the keyboard closes the whole dialog and restores the reply bar
                // that showDialog hid.
                editText.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
                    @Override
                    public void onImeBack(EditTextBackEvent ctrl, String text) {
                        replyLayout.setVisibility(View.VISIBLE);
                        dismiss();
                    }
                });
                editText.requestFocus();

                InputMethodManager imm = (InputMethodManager) baseAct
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard as soon as the dialog is built, so the reason can
                // be typed immediately.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        };
        inputServer.setView(R.layout.alert_input_dialog);
        String title = getString(R.string.report_reason);
        // With outside taps disabled, the dialog closes only through cancel, submit or the IME
        // back key, and the paths that restore the reply bar all run through cancel or the IME
        // back key.
        inputServer.setCanceledOnTouchOutside(false);
        inputServer.setCustomTitle(title);

        inputServer.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        replyLayout.setVisibility(View.VISIBLE);
                        EditText editText = (EditText) ((Dialog) dialog)
                                .findViewById(R.id.content);
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(editText.getWindowToken(),
                                        0);
                        dialog.dismiss();
                    }

                });
        inputServer.setPositiveButton(R.string.submit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editText = (EditText) ((Dialog) dialog)
                                .findViewById(R.id.content);
                        String text = editText.getText().toString();
                        // An empty reason shows the prompt text as a toast and sends nothing.
                        if (TextUtils.isEmpty(text)) {
                            showToast(getString(R.string.report_reason));
                        } else {
                            ((InputMethodManager) baseAct
                                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(editText.getWindowToken(),
                                            0);
                            dialog.dismiss();
                            // Runs FeedService.submitReport off the main thread. The parameters
                            // are, in order: the literal type "feed", the post ID, "0" and the
                            // reason text. The middle two are parsed with Integer.parseInt, so a
                            // non-numeric value throws there and takes the generic failure branch.
                            new AsyncTask<String, Void, Result>() {
                                @Override
                                protected Result doInBackground(String... postParams) {
                                    // Only the failure path sets fields on this Result; a
                                    // successful call returns it exactly as it was constructed.
                                    Result result = new Result();
                                    try {
                                        FeedService.submitReport(postParams[0],
                                                Integer.parseInt(postParams[1]),
                                                Integer.parseInt(postParams[2]),
                                                postParams[3]);
                                    } catch (Exception e) {
                                        result.setSuccess(false);
                                        // A network IOException gets the fixed net_exception text.
                                        // Any other exception supplies its own message through
                                        // TextViewUtil, and an APPException additionally decides
                                        // through isShowError whether the toast is shown.
                                        if (e instanceof IOException) {
                                            result.setResult(getString(R.string.net_exception));
                                        } else {
                                            if (e instanceof APPException) {
                                                result.setShow(((APPException) e).isShowError());
                                            }
                                            result.setResult(TextViewUtil.getString(baseAct,
                                                    e.getMessage()));
                                        }
                                        e.printStackTrace();
                                    }
                                    return result;
                                }

                                @Override
                                protected void onPostExecute(Result result) {
                                    super.onPostExecute(result);
                                    // Success uses report_success; failure uses the message stored
                                    // in doInBackground.
                                    String str = result.isSuccess() ? getString(R.string.report_success) : (String) result.getResult();
                                    if (result.isShow()) {
                                        showToast(str);
                                    }
                                    // The activity closes after the report finishes, whether it
                                    // succeeded or failed, sliding out toward the bottom.
                                    baseAct.finish();
                                    overridePendingTransition(0,
                                            R.anim.push_bottom_out);
                                }
                            }.execute("feed", feedEntity.data.id, "0", text);

                        }
                    }

                }).show();
    }

    /**
     * Comment to scroll to on open. After setLayout it holds the intent value, or 0 when none was
     * given.
     */
    private int cmt_id = -1;// 评论位置ID

    @Override
    protected void initDatas() {

        // The loading dialog is closed by cancelDialog in getCommentData's onFinish.
        showLoadingDialog();
        // Without a target comment, page 1 is built and loaded at once. With one, getCmtIndex must
        // first set curPage, because addListView and getCommentData both read curPage.
        if (cmt_id == 0) {
            addListView();
            getPostInfoData();
            getCommentData();
        } else {
            getCmtIndex(); // 通过cmt_id得到页码
        }

        // getCommentData's success handler clears and refills pageAdapter, so the adapter has to
        // be assigned before that callback runs.
        pageAdapter = new MultiItemAdapter<PageEntity>(baseAct,
                R.layout.adapter_pagegrid_item) {
            @Override
            protected void convert(AdapterHelper helper, PageEntity item) {
                // The current page's cell gets orange text on a circle background; every other
                // cell is dark gray on white.
                if (item.isSelect) {
                    helper.setTextColor(R.id.tv, R.color.orange);
                    helper.setBackgroundResource(R.id.tv,
                            R.drawable.circle_page_select);
                } else {
                    helper.setTextColor(R.id.tv, R.color.darkgray);
                    helper.setBackgroundResource(R.id.tv, R.color.white);
                }
                helper.setText(R.id.tv, item.page);
            }
        };
        pageGrid.setAdapter(pageAdapter);
        pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Grid positions are zero-based page indexes, which is what setSelectPage expects.
                setSelectPage(position);
            }
        });
    }

    /**
     * Asks for the comment's position in ascending order and converts it to a page number and a
     * row within that page. For example, index 45 gives 45 / 20 = 2, plus 1 for the remainder, so
     * curPage is 3 and cmtSelectIndex is 5. Index 40 gives curPage 2 and cmtSelectIndex 20.
     */
    private void getCmtIndex() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cmt_id", cmt_id);
        params.put("direction", "ASC");
        SignedHttpClient.requestGetWithParamsDefault("feed/cmt/query_index", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                CmtQueryIndexResponseEntity entity = gson.fromJson(responseBody,
                        CmtQueryIndexResponseEntity.class);
                if (entity != null && entity.data != null) {
                    int index = entity.data.index;
                    curPage = index / 20;
                    if (index % 20 != 0) {
                        curPage++;
                    }
                    cmtSelectIndex = index % 20 == 0 ? 20 : index % 20; // 要选中的位置
                    // This is a provisional value; getCommentData recomputes totalPage from the
                    // real comment count.
                    totalPage = curPage;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                addListView();
                getPostInfoData();
                getCommentData(true);
            }
        });
    }

    /**
     * Sends os 2 and acts only on a reply whose code is 200. A server version number above the
     * installed version code opens UpdateActivity with the version entity; anything else shows a
     * toast saying the app is current. It is reached from the notice dialog's right button.
     */
    final void checkForUpdate() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("os", 2);
        SignedHttpClient.requestGetWithParamsDefault("default/check_version", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                UpdateEntity updateEntity = gson.fromJson(responseBody,
                        UpdateEntity.class);
                if (updateEntity != null
                        && updateEntity.code == 200) {
                    UpdateEntity.VersionEntity entity = updateEntity.data;
                    if (entity.version_number > IgniteApplication
                            .getVersionCode()) {
                        Intent intent = new Intent(baseAct, UpdateActivity.class);
                        intent.putExtra("versionEntity", entity);
                        startActivity(intent);
                    } else {
                        showToast("当前版本已是最新版");
                    }
                }

            }
        });

    }

    /**
     * Needs feedEntity to be loaded, which onClick checks before calling this. Only a successful
     * response flips collect_status to 0 and swaps the icon.
     */
    private void collectDestroy() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("feed_id", feedEntity.data.id);
        SignedHttpClient.requestPost("feed/collect/destroy", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                showToast("取消收藏成功");
                feedEntity.data.collect_status = 0;
                iv_top_collect.setImageResource(R.drawable.icon_uncollect_circle);
            }
        });
    }

    /**
     * Mirror of collectDestroy: success sets collect_status to 1, shows the filled icon and logs
     * an analytics event.
     */
    private void collectCreate() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("feed_id", feedEntity.data.id);
        SignedHttpClient.requestPost("feed/collect/create", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                showToast("收藏成功");
                feedEntity.data.collect_status = 1;
                iv_top_collect.setImageResource(R.drawable.icon_collect);
                MobclickAgent.onEvent(IgniteApplication.getInstance(),
                        "um_collect_clan_feed");
            }
        });
    }

    /**
     * 删除单个评论
     * */
    final void deleteComment(final CommentEntity entry) {
        // Reads the msg field of the response. "ok" removes the comment from the current page and
        // marks two cache keys with the post ID, so other screens can refresh. Any other non-empty
        // msg is shown as a toast, and an unparsable body is ignored.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("cmt_id", entry.id);
        showProgressDialog("正在删除...");
        SignedHttpClient.requestPost("clan/cmt/delete",
                map, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(String responseBody) {
                        try {
                            String msg = new JSONObject(responseBody)
                                    .optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                if (msg.equals("ok")) {
                                    // Removes the first element equal to entry, then redraws the
                                    // current page.
                                    list.remove(entry);
                                    adapter.notifyDataSetChanged();
                                    Config.putCache("refresh_single_post", id);
                                    Config.putCache("MY_CLAN_FEED_REFRESH", id);
                                } else {
                                    showToast(msg);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the progress dialog on success and failure alike.
                        cancelDialog();
                    }
                });
    }

    /**
     * Number of comment pages, derived from the server's total count in getCommentData.
     */
    int totalPage = 1;
    /**
     * Zero-based index of the page last loaded. setSelectPage compares against it to choose the
     * slide direction.
     */
    int lastSelectPageIndex = 0; // 之前点击的分页
    /**
     * One-based page number, sent as the page parameter and read by most paging code.
     */
    int curPage = 1;
    /**
     * True while a comment request is in flight. A pull-refresh on page 1 is refused while it is
     * set, and onDestroy checks it.
     */
    boolean isLoading;
    final void getCommentData() {
        getCommentData(false);
    }
    /**
     * Requests the comments of curPage and fills the newest list view with them.
     */
    final void getCommentData(boolean isJosnResposne) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("count", COUNT);
        map.put("feed_id", id);
        map.put("page", curPage);
        // The page number is captured here so the success handler can tell whether the user moved
        // on before the reply arrived.
        final int page = curPage;
        // Cleared only in onFinish, so it covers the request's whole lifetime, including failure.
        isLoading = true;
        SignedHttpClient.requestGetWithParamsDefault("clan/cmt/list", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                // A page left before its comments arrived leaves the shown page's list alone.
                if (page != curPage) {
                    return;
                }
                CommentListResponseEntity entity = JsonUtils.fromJson(
                        responseBody, CommentListResponseEntity.class);
                // A missing payload ends the load-more spinner and disables further loading,
                // leaving totalPage and the grid as they were.
                if (entity == null || entity.data == null) {
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                    return;
                }
                // This is ceil(count / 20) built in steps. For example, 45 gives 2, then 3, and
                // the remainder 5 keeps it at 3; 40 gives 2, then 3, and the zero remainder takes
                // it back to 2. A count of 0 ends at 0, which the next check raises to 1 when on
                // page 1.
                totalPage = entity.data.count / COUNT;
                totalPage++;
                if (entity.data.count % COUNT == 0) {
                    totalPage--;
                }
                if (entity.data.count == 0 && curPage == 1) {
                    totalPage = 1;
                }
                // Converts the shown page to a zero-based index, for the grid selection below and
                // for setSelectPage's direction test.
                lastSelectPageIndex = curPage - 1;
                // The page counter reads like 3/7 and is hidden when there is only one page.
                if (totalPage > 1) {
                    pageTv.setVisibility(View.VISIBLE);
                    pageTv.setText(curPage + "/" + totalPage);
                } else {
                    pageTv.setVisibility(View.GONE);
                }
                // The grid is rebuilt on every successful load. Each cell has a zero-based index,
                // a one-based label, and a selection mark on the current page.
                pageAdapter.clear();
                ArrayList<PageEntity> list = new ArrayList<>();
                for (int i = 0; i < totalPage; i++) {
                    PageEntity pageEntity = new PageEntity();
                    pageEntity.isSelect = false;
                    pageEntity.index = i;
                    pageEntity.page = String.valueOf((i + 1));
                    if (i == lastSelectPageIndex) {
                        pageEntity.isSelect = true;
                    }
                    list.add(pageEntity);
                }
                pageAdapter.addAll(list);
                // Above 50 pages the popup gets a fixed 407dp height instead of wrapping its
                // content.
                if (pageAdapter.getCount() > 50) {
                    pop.setHeight(DensityUtils.dpToPx(baseAct, 407.0F));
                }
                if (entity != null && entity.data != null) {
                    // Pull-to-load stays enabled only while a later page exists.
                    if (curPage < totalPage) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    if (entity.data.data != null) {
                        // The qualified name is needed because the local list of page cells
                        // shadows the comment list field.
                        PostDetailActivity.this.list.addAll(entity.data.data);
                        adapter.notifyDataSetChanged();
                        // Posted rather than run inline, so the selection is applied after the
                        // adapter change has been queued for layout.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A target from getCmtIndex is used once and then reset to -1. On
                                // page 1 it is shifted by one for the post entry at index 0, so
                                // row 5 becomes 6.
                                if (cmtSelectIndex != -1) {
                                    if (curPage == 1) { // 通过页码，在评论返回以后的数据中选中：
                                                        // 评论位于page==1中，选中位置就+1
                                        cmtSelectIndex++;
                                    }
                                    listView.setSelection(cmtSelectIndex);
                                    cmtSelectIndex = -1;
                                } else if (needSelectFirst) {
                                    listView.setSelection(0);
                                } else {
                                    if (curPage == 1) {
                                        listView.setSelection(21);
                                    } else {
                                        listView.setSelection(20);
                                    }
                                }
                            }
                        }, 0);

                    }
                } else {
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onException(String responseBody) {
                super.onException(responseBody);
                listView.stopLoadMore();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                listView.stopLoadMore();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                cancelDialog();
                if (isRefresh) {
                    isRefresh = false;
                    listView.stopRefresh();
                }
            }
        });
    }

    /**
     * Inflates a new XListView, makes it the current listView, resets list for curPage and binds a
     * new adapter to it, then appends it to the flipper. Callers follow with showNext and trim the
     * flipper, so the old page animates out and is then removed.
     */
    final void addListView() {
        listView = (XListView) inflater.inflate(R.layout.stretchlistview, null);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // On page 1, a pull-down reloads the post and its comments, unless a comment
                // request is already running. On a later page, the same gesture goes to the
                // previous page instead.
                if (curPage == 1) {
                    if (isLoading) {
                        listView.stopRefresh();
                    } else {
                        // The rebuilt list starts again with the post entry, which also becomes
                        // the reply target, so a reply sent next is a top-level comment.
                        list.clear();
                        CommentEntity c_entity = new CommentEntity();
                        c_entity.viewType = 1;
                        list.add(c_entity);
                        replyToEntity = c_entity;
                        getPostInfoData();
                        isRefresh = true;
                        // curPage is already 1 in this branch; it is set before getCommentData
                        // because the request reads it.
                        curPage = 1;
                        getCommentData();
                    }
                } else {
                    // Going back uses top-to-bottom slide animations, the reverse of onLoadMore.
                    curPage--;
                    flipper.setInAnimation(baseAct, R.anim.slide_in_from_top);
                    flipper.setOutAnimation(baseAct, R.anim.slide_out_to_bottom);
                    addListView();
                    // Clears any pull state on the freshly built list before it is shown.
                    listView.stopLoadMore();
                    listView.stopRefresh();
                    flipper.showNext();
                    // Keeps at most two children, the outgoing and the incoming page, by dropping
                    // the oldest after each flip.
                    if (flipper.getChildCount() > 2) {
                        flipper.removeViewAt(0);
                    }
                    // False makes the success handler scroll near the bottom of the previous page.
                    needSelectFirst = false;
                    getCommentData();
                }
            }

            @Override
            public void onLoadMore() {
                // Past the last page the gesture is only acknowledged; nothing is loaded.
                if (curPage >= totalPage) {
                    listView.stopLoadMore();
                } else {
                    curPage++;
                    flipper.setInAnimation(baseAct, R.anim.slide_in_from_bottom);
                    flipper.setOutAnimation(baseAct, R.anim.slide_out_to_top);
                    addListView();
                    listView.stopLoadMore();
                    listView.stopRefresh();
                    flipper.showNext();
                    if (flipper.getChildCount() > 2) {
                        flipper.removeViewAt(0);
                    }
                    needSelectFirst = true;
                    getCommentData();
                }
            }
        });
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // Only page 1 starts with the post entry. setIsFirstPage tells the XListView which kind of
        // page it holds.
        if (curPage == 1) {
            list.clear();
            CommentEntity c_entity = new CommentEntity();
            c_entity.viewType = 1;
            list.add(c_entity);
            replyToEntity = c_entity;
            listView.setIsFirstPage(true);
        } else {
            list.clear();
            listView.setIsFirstPage(false);
        }
        // Each page gets its own adapter over the shared list, together with the static handler
        // and the reply field.
        adapter = new PostDetailAdapter(baseAct, list, handler, replyEt);
        listView.setAdapter(adapter);
        // If the post info is already loaded, page 1 shows it immediately; otherwise
        // getPostInfoData fills it in later.
        if (curPage == 1 && feedEntity != null && feedEntity.data != null) {
            initFeedInfoView();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Row positions run one ahead of indexes in list, so position - 1 is used, and
                // rows past the end of list are ignored.
                if (position - 1 < list.size()) {
                    onListItemClick(list.get(position - 1));
                }
            }
        });
        flipper.addView(listView);
        // A finger scroll drops any half-typed reply and its target, restores the plain hint and
        // hides the keyboard.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    replyEt.setHint("评论");
                    replyEt.setText("");
                    replyToEntity = null;
                    KeyboardUtils.hideKeyboard(replyEt, baseAct);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Set by the page-1 refresh paths, so that getCommentData's onFinish closes the pull-refresh
     * header.
     */
    boolean isRefresh;

    /**
     * Fetches the post by ID. Success stores it in feedEntity and refreshes the header, icons and
     * reply bar; an exception response closes the activity.
     */
    final void getPostInfoData() {
        SignedHttpClient.requestGet("feed/" + id,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(String responseBody) {
                        feedEntity = JsonUtils.fromJson(responseBody,
                                FeedInfoResponseEntity.class);
                        if (feedEntity != null && feedEntity.data != null) {
                            initFeedInfoView();
                        }
                    }

                    @Override
                    public void onException(String responseBody) {
                        super.onException(responseBody);
                        baseAct.finish();
                    }
                });
    }

    /**
     * Requires feedEntity.data to be non-null, which both callers check. Icons follow fav_status
     * and collect_status, where 1 means set.
     */
    final void initFeedInfoView() {
        if (feedEntity.data.fav_status == 1) {
            iv_top_like.setImageResource(R.drawable.top_feed_like_yes);
        } else {
            iv_top_like.setImageResource(R.drawable.top_feed_like_no);
        }
        if (feedEntity.data.collect_status == 1) {
            iv_top_collect.setImageResource(R.drawable.icon_collect);
        } else {
            iv_top_collect.setImageResource(R.drawable.icon_uncollect_circle);
        }
        // Runs on every post info load, so each reload of a post whose type is not 11 opens the
        // notice dialog again.
        if (feedEntity.data.type != 11) {
            showNoticeDialog();
        }
        // Only page 1 shows the post entry, so the adapter gets the feed and its author ID only
        // there.
        if (curPage == 1) {
            adapter.setFeed(feedEntity.data);
            adapter.setCurrentUserId(feedEntity.data.uid);
            adapter.notifyDataSetChanged();
        }
        replyEt.setVisibility(View.VISIBLE);
        replyTv.setVisibility(View.GONE);
        // setFocusable(false) drops any focus the field holds, so it does not grab the keyboard on
        // load; setFocusableInTouchMode(true) makes it focusable again for taps.
        replyEt.setFocusable(false);
        replyEt.setFocusableInTouchMode(true);
    }

    MultiItemAdapter<PageEntity> pageAdapter;
    PopupWindow pop;
    private GridView pageGrid;

    /**
     * Builds the bottom page-picker popup. It is focusable and touchable outside, so a tap outside
     * closes it. emptyView is shown when the popup opens and hidden in onDismiss. The first-page
     * and last-page buttons are routed through onClick.
     */
    private void initPop() {
        pop = new PopupWindow(baseAct);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setAnimationStyle(R.style.dialogWindowShareAnim);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);
        View v = LayoutInflater.from(baseAct).inflate(
                R.layout.layout_pop_page, null);
        pageGrid = (GridView) v.findViewById(R.id.pageGrid);
        pop.setContentView(v);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                emptyView.setVisibility(View.GONE);
            }
        });
        v.findViewById(R.id.firstPageTv).setOnClickListener(this);
        v.findViewById(R.id.lastPageTv).setOnClickListener(this);
    }

    /**
     * With isLoadData absent or true, the screen switches to the new ID and reloads in the same
     * way as a page-1 refresh. With false, the current post stays.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            isPost = intent.getBooleanExtra("isLoadData", true);
            if (isPost) {
                id = intent.getIntExtra("ID", 0);
                list.clear();
                CommentEntity c_entity = new CommentEntity();
                c_entity.viewType = 1;
                list.add(c_entity);
                replyToEntity = c_entity;
                getPostInfoData();
                isRefresh = true;
                // curPage must be reset before getCommentData, because the request reads it.
                curPage = 1;
                getCommentData();
            }
        }
    }

    boolean isPost = true;

    /**
     * When logged out, the login prompt replaces the reply field. The first resume that finds a
     * token after a logged-out start reloads the post once, so the user-specific like and collect
     * state appears.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UserSession.getToken() == null) {
            replyEt.setVisibility(View.GONE);
            replyTv.setVisibility(View.VISIBLE);
        } else {
            replyEt.setVisibility(View.VISIBLE);
            replyTv.setVisibility(View.GONE);
            if (!isOriginLogin) {
                isOriginLogin = true;
                getPostInfoData();
            }
        }

        // removeCache takes the flag away as it reads it, so a refresh requested elsewhere
        // triggers exactly one reload.
        Object refresh = Config
                .removeCache("clan_feed_info_refresh");
        if (refresh != null) {
            getPostInfoData();
        }

        // 友盟统计
        Intent fromIntent = this.getIntent();
        // Logs an analytics event when the screen was opened from a notification.
        String from = fromIntent.getStringExtra("from");
        if (!TextUtils.isEmpty(from) && from.equals("notify")) {
            MobclickAgent.onEvent(this,
                    "push_open_clandetail");
        }
    }

    /**
     * Sends the trimmed reply field as a new comment. A target that is a real comment (viewType
     * other than 1) adds its ID as cmt_id; a null target or the post entry makes it top-level. The
     * send button is disabled until the request ends.
     */
    private void reply() {
        String str = replyEt.getText().toString().trim();
        // Empty input shows a reply prompt or a comment prompt, depending on the same target test.
        if (TextUtils.isEmpty(str)) {
            if (replyToEntity != null && replyToEntity.viewType != 1) {
                showToast("请输入回复内容");
            } else {
                showToast("请输入评论内容");
            }
        } else {
            sendTv.setEnabled(false);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("feed_id", id);
            map.put("text", str);
            if (replyToEntity != null && replyToEntity.viewType != 1) {
                map.put("cmt_id", replyToEntity.id);
            }

            SignedHttpClient.requestPost("clan/cmt/create", map, new JsonResponseHandler() {
                @Override
                public void onSuccess(String responseBody) {
                    ReplyPostResponseEntity entity = JsonUtils.fromJson(responseBody, ReplyPostResponseEntity.class);
                    if (replyToEntity != null && replyToEntity.viewType != 1) {
                        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_reply_clan_feed");
                    } else {
                        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_comment_clan_feed");
                    }
                    // The new comment is appended to whatever page is shown. The scroll to the end
                    // is delayed by 500ms, and the two cache keys tell other screens to refresh.
                    if (entity != null) {
                        replyEt.setText("");
                        list.add(entity.data);
                        adapter.notifyDataSetChanged();
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(adapter.getCount());
                                listView.smoothScrollToPosition(adapter.getCount());
                            }
                        }, 500);
                        Config.putCache("refresh_single_post", id);
                        Config.putCache("MY_CLAN_FEED_REFRESH", id);
                    }
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                    // The send button is re-enabled and the keyboard hidden on success and failure
                    // alike.
                    sendTv.setEnabled(true);
                    KeyboardUtils.hideKeyboard(replyEt, baseAct);
                }
            });
        }
    }

    View emptyView;
    ViewFlipper flipper;
    TextView pageTv;

    /**
     * initPop runs here because it creates pageGrid, which initDatas later binds to pageAdapter.
     */
    @Override
    protected void findViews() {
        mainLayout = findView(R.id.mainLayout);
        replyEt = (EditText) findView(R.id.replyEt);
        replyTv = findView(R.id.replyTv);
        sendTv = (TextView) findView(R.id.sendTv);
        iv_top_like = (ImageView) findView(R.id.feed_top_like_view);
        iv_top_collect = (ImageView) findView(R.id.feed_top_collect_view);
        replyLayout = findView(R.id.replyLayout);
        pageTv = (TextView) findView(R.id.pageTv);
        flipper = (ViewFlipper) findView(R.id.flipper);
        emptyView = findView(R.id.emptyView);
        initPop();
    }

    @Override
    protected void setEvents() {
        findView(R.id.backLayout).setOnClickListener(this);
        findView(R.id.moreLayout).setOnClickListener(this);
        pageTv.setOnClickListener(this);
        replyTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        iv_top_like.setOnClickListener(this);
        iv_top_collect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backLayout:
            onBack();
            break;

        case R.id.moreLayout:
            // Does nothing until the post is loaded. It then passes title, text, share link, ID,
            // images, shops, classes and tags to SharePostActivity.
            if (feedEntity != null && feedEntity.data != null) {
                Intent intent = new Intent(baseAct, SharePostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", feedEntity.data.content.title);
                intent.putExtra("FROM", "clan_feed");
                intent.putExtra("content", feedEntity.data.content.text);
                intent.putExtra("sharelink", feedEntity.data.sharelink);
                intent.putExtra("feedId", feedEntity.data.id);

                if (feedEntity.data.content.images != null
                        && feedEntity.data.content.images.size() > 0) {
                    // The first image also goes in on its own as imageEntity, and all images are
                    // copied into a new list.
                    ArrayList array = new ArrayList<>();
                    intent.putExtra("imageEntity",
                            feedEntity.data.content.images.get(0));
                    for (int i = 0; i < feedEntity.data.content.images.size(); i++) {
                        array.add(feedEntity.data.content.images.get(i));
                    }
                    intent.putExtra("imageEntityArray", array);
                }
                if (feedEntity.data.content.shops != null
                        && feedEntity.data.content.shops.size() > 0) {
                    ArrayList array = new ArrayList<>();
                    for (int i = 0; i < feedEntity.data.content.shops.size(); i++) {
                        array.add(feedEntity.data.content.shops.get(i));
                    }
                    intent.putExtra("shopEntity", array);
                }
                if (feedEntity.data.content.classes != null
                        && feedEntity.data.content.classes.size() > 0) {
                    ArrayList array = new ArrayList<>();
                    for (int i = 0; i < feedEntity.data.content.classes.size(); i++) {
                        array.add(feedEntity.data.content.classes.get(i));
                    }
                    intent.putExtra("classEntity", array);
                }
                if (feedEntity.data.content.tags != null
                        && feedEntity.data.content.tags.size() > 0) {
                    // Plain tag values are wrapped in TagSearchEntity objects for the share
                    // screen.
                    ArrayList<TagSearchEntity> array = new ArrayList<>();
                    for (int i = 0; i < feedEntity.data.content.tags.size(); i++) {
                        TagSearchEntity entity = new TagSearchEntity();
                        entity.tag = feedEntity.data.content.tags.get(i);
                        array.add(entity);
                    }
                    intent.putExtra("tagList", array);
                }

                // Logged-out users get no delete, edit or cream rights. Logged-in users may delete
                // and edit only their own post, compared by string user ID. canCream is always
                // false, and is_essence is sent only when logged in.
                if (UserSession.getToken() == null) {
                    intent.putExtra("canDelete", false);
                    intent.putExtra("canEdit", false);
                    intent.putExtra("canCream", false);
                } else {
                    if (feedEntity.data.uid.equals(UserSession.getUserId()
                            + "")) {
                        intent.putExtra("canDelete", true);
                    } else {
                        intent.putExtra("canDelete", false);
                    }
                    intent.putExtra("canCream", false);
                    if (feedEntity.data.uid.equals(UserSession.getUserId()
                            + "")) {
                        intent.putExtra("canEdit", true);
                    } else {
                        intent.putExtra("canEdit", false);
                    }
                    intent.putExtra("is_essence", feedEntity.data.is_essence);
                }
                intent.putExtra("type", "postDetail");
                startActivity(intent);
                overridePendingTransition(R.anim.push_bottom_in, 0);
            }

            break;

        case R.id.pageTv:
            // The popup opens at the bottom, and emptyView is shown behind it until onDismiss
            // hides it.
            pop.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            emptyView.setVisibility(View.VISIBLE);
            break;

        case R.id.replyTv:
            // The login prompt only opens LoginActivity when there is no token; otherwise the tap
            // does nothing.
            if (UserSession.getToken() == null) {
                Intent intent = new Intent(baseAct, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            break;

        case R.id.sendTv:
            if (UserSession.getToken() == null) {
                Intent intent = new Intent(baseAct, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // With a token, sending waits until the post is loaded.
                if (feedEntity != null && feedEntity.data != null) {
                    reply();
                }
            }

            break;
        case R.id.firstPageTv:
            setSelectPage(0);
            break;
        case R.id.lastPageTv:
            // The zero-based last index, falling back to 0 when the grid is empty.
            int lastPageIndex = pageAdapter.getCount() == 0 ? 0 : pageAdapter.getCount() - 1;
            setSelectPage(lastPageIndex);
            break;
        case R.id.feed_top_like_view:
            // Like and collect taps are ignored until the post is loaded; each toggles according
            // to its status field.
            if (feedEntity == null || feedEntity.data == null) {
                break;
            }
            if (feedEntity.data.fav_status == 1) {
                likeDestroy();
            } else {
                likeCreate();
            }
            break;
        case R.id.feed_top_collect_view:
            if (feedEntity == null || feedEntity.data == null) {
                break;
            }
            if (feedEntity.data.collect_status == 1) {
                collectDestroy();
            } else {
                collectCreate();
            }
            break;
        }
    }

    /**
     * Takes a zero-based page index. Choosing the current page only closes the popup. For example,
     * from page 2, where lastSelectPageIndex is 1, choosing index 4 sets curPage to 5, counts as
     * forward, slides upward and will show the top of page 5.
     */
    final void setSelectPage(int index) {
        if (curPage - 1 == index) {
            pop.dismiss();
        } else {
            curPage = index + 1;
            if (index > lastSelectPageIndex) {
                needSelectFirst = true;
                flipper.setInAnimation(baseAct, R.anim.slide_in_from_bottom);
                flipper.setOutAnimation(baseAct, R.anim.slide_out_to_top);
            } else {
                needSelectFirst = false;
                flipper.setInAnimation(baseAct, R.anim.slide_in_from_top);
                flipper.setOutAnimation(baseAct, R.anim.slide_out_to_bottom);
            }
            // Same page switch as the pull gestures: build a new list, flip to it, keep two
            // children, then load.
            addListView();
            listView.stopLoadMore();
            listView.stopRefresh();
            flipper.showNext();
            if (flipper.getChildCount() > 2) {
                flipper.removeViewAt(0);
            }
            getCommentData();
            // The cells are rewritten here, and getCommentData rebuilds the whole grid with the
            // new selection once the page's comments arrive.
            PageEntity entity = (PageEntity) pageAdapter.getItem(lastSelectPageIndex);
            entity.isSelect = false;
            pageAdapter.set(lastSelectPageIndex, entity);
            entity = (PageEntity) pageAdapter.getItem(index);
            entity.isSelect = false;
            pageAdapter.set(index, entity);
            if (pageAdapter.getCount() > 1) {
                pageTv.setVisibility(View.VISIBLE);
                // The counter is updated at once from the chosen index, before the new page's
                // count is known.
                pageTv.setText(index + 1 + "/"
                        + pageAdapter.getCount());
            } else {
                pageTv.setVisibility(View.GONE);
            }
            pop.dismiss();
        }
    }

    /**
     * 点赞
     */
    private void likeCreate() {
        // On success, marks the post liked and adds one to fav_count. When newest_fav exists, the
        // current user is built as a UserEntity, removed and reinserted at the front, so removal
        // depends on UserEntity equality. The like icon is switched only inside that branch.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("feed_id", feedEntity.data.id);
        SignedHttpClient.requestPost("clan/feed/fav", param, new JsonResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                MobclickAgent
                .onEvent(IgniteApplication.getInstance(),
                        "um_favour_clan_feed");
                feedEntity.data.fav_status = 1;
                feedEntity.data.fav_count++;
                if (feedEntity.data.content.newest_fav != null) {
                    UserEntity userEntity = new UserEntity();
                    User user = UserSession.getUser();
                    userEntity.uid = String.valueOf(user.getUid());
                    userEntity.nickname = user.getNickname();
                    userEntity.avatar = user.getAvatar();
                    userEntity.signature = user.getSignature();
                    iv_top_like.setImageResource(R.drawable.top_feed_like_yes);
                    feedEntity.data.content.newest_fav.remove(userEntity);
                    feedEntity.data.content.newest_fav.add(0, userEntity);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 取消点赞
     * */
    private void likeDestroy() {
        // Mirror of likeCreate: on success the post is marked unliked, fav_count drops by one, and
        // an entity carrying only the user ID is removed from newest_fav.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("feed_id", feedEntity.data.id);
        SignedHttpClient.requestPost("clan/feed/unfav", param, new JsonResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                feedEntity.data.fav_status = 0;
                feedEntity.data.fav_count -= 1;
                if (feedEntity.data.content.newest_fav != null) {
                    UserEntity userEntity = new UserEntity();
                    userEntity.uid = "" + UserSession.getUserId();
                    iv_top_like.setImageResource(R.drawable.top_feed_like_no);
                    feedEntity.data.content.newest_fav.remove(userEntity);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * AppUtils.debugEnabled is consumed as a one-shot flag, and when set, the activity just
     * finishes. Otherwise, if the screen was opened from a notification, FragmentMainActivity is
     * started with CLEAR_TOP before finishing, so back lands on the main screen.
     */
    public void onBack() {
        if (AppUtils.debugEnabled) {
            AppUtils.debugEnabled = false;
            finish();
        } else {
            Intent fromIntent = this.getIntent();
            String from = fromIntent.getStringExtra("from");
            if (!TextUtils.isEmpty(from) && from.equals("notify")) {
                Intent intent = new Intent(this, FragmentMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The back key is handled entirely by onBack; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The left button only closes the dialog; the right one also starts the version check.
     */
    private void showNoticeDialog() {
        noticeDialog = new CancelAndYesDialog(baseAct, new CancelAndYesDialog.Callback() {
            @Override
            public void excLeft() {
                noticeDialog.dismiss();
            }

            @Override
            public void excRight() {
                checkForUpdate();
                noticeDialog.dismiss();
            }
        }, "请下载更新，以体验完整功能", "");
        noticeDialog.setLeftBtString("取消");
        noticeDialog.setRightBtString("立即更新");
        noticeDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Drops queued messages, so none of them reaches this activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        // The flipper's pages are removed only when no comment request is in flight.
        if (isLoading) {

        } else {
            flipper.removeAllViews();
        }
    }

    /**
     * Set by forward moves and cleared by backward ones; it chooses top or bottom selection after
     * a page loads.
     */
    boolean needSelectFirst = true;
    /**
     * Zero-based row to select after load, or -1 for none. It is set by getCmtIndex and used once.
     */
    int cmtSelectIndex = -1;

    final void onListItemClick(CommentEntity entity) {// 点击了评论往回复二级评论 item
        // Logged out, a tap only consumes the is_jump_to_userinfo cache entry.
        if (UserSession.getToken() == null) {
            if (Config.removeCache("is_jump_to_userinfo") != null) {
            }
        } else {
            // AppUtils.loggingEnabled is consumed as a one-shot flag that swallows this tap.
            if (AppUtils.loggingEnabled) {
                AppUtils.loggingEnabled = false;
            } else {
                // Tapping the post entry targets a top-level comment with the plain hint.
                if (entity.viewType == 1) {
                    replyEt.setHint("评论");
                    KeyboardUtils.showKeyboard(replyEt, baseAct);
                    replyEt.requestFocus();
                    replyToEntity = entity;
                } else {

                    // Tapping someone else's comment makes it the reply target, with a hint naming
                    // its author; the user's own comments are not targeted.
                    if (UserSession.getToken() == null || !entity.uid.equals("" + UserSession.getUserId())) {// 点击评论或者他人的回复
                        replyEt.setHint((Html.fromHtml("回复  " + entity.user.nickname + ":")));
                        KeyboardUtils.showKeyboard(replyEt, baseAct);
                        replyEt.requestFocus();
                        replyToEntity = entity;
                    }
                }
            }
        }
    }

    /**
     * Null or the post entry means a top-level comment; any other entry is sent as cmt_id in
     * reply.
     */
    CommentEntity replyToEntity; // 回复评论或回复评论的评论，发消息用

    /**
     * Acts only for logged-in users. A long press on the post entry offers to copy the post text.
     * On a comment, it offers deletion when the user wrote either that comment or the post.
     */
    private void onListItemLongClick(final CommentEntity entity) {
        if (UserSession.getToken() != null) {
            if (entity.viewType == 1) {
                if (feedEntity != null && feedEntity.data != null && feedEntity.data.content != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(baseAct);
                    builder.setItems(new String[]{"复制内容"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // Above HONEYCOMB the content ClipboardManager is used, otherwise
                                // the older text one.
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    cm.setText(feedEntity.data.content.text);
                                    showToast("内容已复制");
                                } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    cm2.setText(feedEntity.data.content.text);
                                    showToast("内容已复制");
                                }
                            }
                        }
                    });
                    builder.show();
                }
            } else {
                if (entity.uid.equals("" + UserSession.getUserId()) || (feedEntity != null && feedEntity.data != null && feedEntity.data.uid.equals("" + UserSession.getUserId()))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(baseAct);
                    builder.setItems(new String[]{"删除该评论"},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        deleteComment(entity);
                                    }
                                }
                            });
                    builder.show();
                }
            }
        }
    }

    // --触控点击--//
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);

        int location2[] = new int[2];
        replyLayout.getLocationOnScreen(location2);
        final Rect r2 = new Rect(); // 评论底部Layout
        r2.left = location2[0];
        r2.top = location2[1];
        r2.right = r2.left + replyLayout.getWidth();
        r2.bottom = r2.top + replyLayout.getHeight();
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            if (!(r2.contains(x, y))) {
                KeyboardUtils.hideKeyboard(replyEt, baseAct);
            }
            break;
        }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each time the screen stops, ExtraUtil.stopAllExcept is called with "-1".
        ExtraUtil.stopAllExcept("-1");
    }
}
