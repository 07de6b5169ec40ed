/*
 * Shows a paged timeline of feed entries fetched from the "feed/user/timeline" endpoint, and turns
 * the list adapter's messages into user actions. A pull-to-refresh resets the paging cursor to 0
 * and replaces the list. Load-more sends the last entry's cursor and appends the next page to the
 * same list the adapter holds. Rows post Messages to the static handler, which dispatches by code
 * to like, report, share, delete, tag overlay, profile and detail actions. Detail and share
 * screens are started with request code 2135, and their results are read back from cache entries
 * to drop or refetch one feed.
 */
package com.android.ignite.ui.fragment.feed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.ignite.R;
import com.android.ignite.adapter.FeedDetailListAdapter;
import com.android.ignite.api.feed.FeedService;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedCommentImage;
import com.android.ignite.model.bo.feed.IFeed;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.PostListResponseEntity;
import com.android.ignite.ui.activity.SharePostActivity;
import com.android.ignite.ui.activity.TagDetailActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.ui.view.post.EditTextBackEvent;
import com.android.ignite.ui.view.post.TagView;
import com.android.ignite.ui.view.post.TagViewLeft;
import com.android.ignite.ui.view.post.TagViewRight;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ExtraUtil;
import com.android.ignite.utils.SafeHandler;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the loaded feeds, the request parameters and the paging cursor across refreshes. findViews
 * and initDatas must have run before any fetch, since getFeedData writes into params and the
 * success path fills list.
 */
public class FollowFeedFragment extends FeedBaseFragment {


    /**
     * Message codes handled by MyHandler; the other codes in its switch are literals that senders
     * must use as they stand.
     */
    private static final int REFRESHLISTVIEW = 10;
    private static final int DELETE_FEED = 990;
    private static final int GET_FEED = 303;
    CommonListView listView;
    /**
     * Query parameters reused by every timeline request; count is fixed at 15 in findViews, while
     * cursor, types and uid are overwritten before each use.
     */
    private HashMap<String, Object> params;
    ArrayList<Feed> list;
    FeedDetailListAdapter adapter;
    /**
     * Paging cursor sent with the next request: 0 asks for the first page, otherwise it is the
     * cursor of the last loaded entry.
     */
    int cursor = 0;
    View homeRedDotView;
    /**
     * Last value passed to onVisibleToUser; onResume auto-refreshes only while this is true.
     */
    private boolean isVisibleToUser;

    @Override
    public int setLayout() {
        return R.layout.fragment_follow_feed;
    }

    /**
     * Dispatches row and refresh messages back to the fragment through the reference kept by
     * SafeHandler.
     */
    static class MyHandler extends SafeHandler<FollowFeedFragment> {

        public MyHandler(FollowFeedFragment t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            // When get() returns null the message is ignored, so nothing touches a fragment that
            // is gone.
            FollowFeedFragment fragment = (FollowFeedFragment) outer
                    .get();
            if (fragment != null) {
                // msg.obj carries a Feed for like, more and delete, an IFeed for detail, a User
                // for profile, a feed id String for report and a FrameLayout for tags; arg1 and
                // arg2 carry flags and ids as each target method reads them.
                switch (msg.what) {
                    case GET_FEED:
                        fragment.getSingleFeed(msg);
                        break;
                    case DELETE_FEED:
                        fragment.deleteFeed(msg);
                        break;
                    case REFRESHLISTVIEW:
                        fragment.listView.pull2RefreshManually();
                        break;
                    case 100001: // UserProfile
                        fragment.toUserProfile(msg);
                        break;
                    case 8001: // add tags
                        fragment.addTag(msg);
                        break;
                    case 77001: // more
                        fragment.more(msg);
                        break;
                    case 200022: // report feed
                        fragment.showDialog(msg);
                        break;
                    case 11000:
                        fragment.like(msg);
                        break;
                    case 300003: // feeDetail
                        fragment.feedDetail(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Static and reassigned in initDatas, so the most recently initialised fragment receives
     * messages sent through this field.
     */
    public static Handler mHandler;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void findViews() {
        // homeRedDotView is looked up in the host activity's layout, not in this fragment, and is
        // hidden once a page loads.
        listView = (CommonListView) findView(R.id.listView);
        homeRedDotView = getActivity().findViewById(R.id.home_red_dot);
        params = new HashMap<String, Object>();
        params.put("count", 15);

    }

    @Override
    public void initDatas() {
        list = new ArrayList<Feed>();
        // Created here so the handler exists before the adapter is built in getFeedData, which
        // receives it.
        mHandler = new MyHandler(this);
    }

    @Override
    public void setEvents() {
        listView.setOnRefreshListener(new CommonListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh always restarts at the first page; the loading dialog shown here is
                // closed by cancelDialog in onFinish, onException or onFailure.
                cursor = 0;
                getFeedData(true);
                showLoadingDialog();
            }
        });
        listView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Load-more needs an existing page to take the cursor from, so an empty list does
                // nothing.
                if (list == null || list.size() == 0) {
                    return;
                }
                // Example: if the last loaded entry has cursor 4812, the next request sends
                // cursor=4812 and its items are appended.
                cursor = list.get(list.size() - 1).getCursor();
                getFeedData(false);
            }
        });
    }

    /**
     * 获取Feed数据
     */
    final void getFeedData(final boolean isRefresh) {

        // Cursor, category types and the uid set in onResume are written into the shared params
        // right before the GET, so the request reflects the state at call time.
        params.put("cursor", cursor);
        params.put("types", AppUtils.defaultCategoryIds);
        SignedHttpClient.requestGetWithParamsDefault("feed/user/timeline", params,
                new JsonResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        cancelDialog();
                    }

                    @Override
                    public void onException(String message) {
                        super.onException(message);
                        cancelDialog();
                        // Each exit path must finish the matching spinner, refresh or load-more,
                        // or the list stays in its loading state.
                        if (isRefresh) {
                            listView.onRefreshComplete();
                        } else {
                            listView.onLoadMoreComplete();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        super.onFailure(statusCode);
                        cancelDialog();
                        if (isRefresh) {
                            listView.onRefreshComplete();
                        } else {
                            listView.onLoadMoreComplete();
                        }
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject responseJSON = new JSONObject(content);
                            // A missing "data" object leaves dataObject null, and the following
                            // getInt throws, which lands in the catch below like any other
                            // malformed response.
                            JSONObject dataObject = responseJSON.optJSONObject("data");
                            ArrayList<Feed> feeds = new ArrayList<>();
                            int has_next = dataObject.getInt("has_next");
                            JSONArray dataArray = dataObject.getJSONArray("data");
                            int itemCount = dataArray.length();
                            for (int i = 0; i < itemCount; i++) {
                                JSONObject dataItem = dataArray.getJSONObject(i);
                                // Each item's "id" becomes the feed's cursor, and the page's
                                // has_next is copied into every feed's content before Feed parses
                                // it, so each Feed carries its own paging state.
                                int cursor = dataItem.optInt("id");
                                JSONObject feedObject = dataItem.getJSONObject("feed");
                                feedObject.getJSONObject("content").put("cursor", cursor);
                                feedObject.getJSONObject("content").put("has_next", has_next);
                                Feed feed = new Feed(feedObject);
                                feeds.add(feed);
                            }

                            // An empty page only finishes the spinner: on refresh the old list is
                            // kept, and the load-more flags are left as they were.
                            if (feeds.size() == 0) {
                                if (isRefresh) {
                                    listView.onRefreshComplete();
                                } else {
                                    listView.onLoadMoreComplete();
                                }
                            } else {
                                if (isRefresh) {
                                    listView.onRefreshComplete();
                                    // Cleared only once the new page has parsed, so a failed
                                    // refresh keeps the entries already shown.
                                    list.clear();
                                } else {
                                    listView.onLoadMoreComplete();
                                }
                                list.addAll(feeds);
                                // The adapter is created on the first non-empty page and bound to
                                // the same list object, so later pages only need
                                // notifyDataSetChanged.
                                if (adapter == null) {
                                    adapter = new FeedDetailListAdapter(baseAct, list, mHandler);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // has_next was copied into every feed, so the first one stands for
                                // the page; 1 keeps load-more and auto-load on, any other value
                                // turns both off.
                                if (feeds.get(0).getHas_next() == 1) {
                                    listView.setCanLoadMore(true);
                                    listView.setAutoLoadMore(true);
                                } else {
                                    listView.setCanLoadMore(false);
                                    listView.setAutoLoadMore(false);
                                }
                                // A loaded page clears the home red dot and resets the new friend
                                // feed counter to 0.
                                homeRedDotView.setVisibility(View.INVISIBLE);
                                NoticeManager.getNoticeManager().setNewFriendFeeds(0);
                            }

                        } catch (Exception e) {
                            showToast(R.string.data_error);
                            if (isRefresh) {
                                listView.onRefreshComplete();
                            } else {
                                listView.onLoadMoreComplete();
                            }
                        }

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The uid is set on every resume so the next request uses the current session's user.
        params.put("uid", UserSession.getUserId());
        // Auto-refresh needs a token, an empty list and the page being visible; otherwise the
        // existing list is only redrawn.
        if (UserSession.getToken() != null && list.size() == 0 && isVisibleToUser) {
            listView.pull2RefreshManually();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVisibleToUser(boolean isVisible) {
        // Stored first so onResume can check it later.
        isVisibleToUser = isVisible;
        if (isVisible) {
            // The adapter is cleared and the first page is requested straight away; params is null
            // until findViews runs, which this check guards.
            if (UserSession.getToken() == null && params != null) { // 未登录
                if (adapter != null) {
                    adapter.clear();
                }
                cursor = 0;
                getFeedData(true);
            }
            // list may not exist yet if visibility changes before initDatas.
            if (list == null) {
                list = new ArrayList<Feed>();
            }
            if (list.size() == 0) {

                // With views ready the refresh starts at once; in the fallback below the thread
                // polls every 50 ms, and posting REFRESHLISTVIEW makes pull2RefreshManually run on
                // the handler's thread rather than on that thread.
                if (listView != null) {
                    listView.pull2RefreshManually();
                } else {
                    // wait until the views are created, then refresh on the handler
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            while (listView == null) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The message is posted once, since the loop ends as soon as
                                // listView is non-null.
                                if (listView != null) {
                                    mHandler.obtainMessage(REFRESHLISTVIEW).sendToTarget();
                                }
                            }

                        }
                    }).start();
                }
            }

        }
    }

    public void like(Message msg) {
        final Feed f = (Feed) msg.obj;
        AsyncTask<Integer, Void, Result> task = new AsyncTask<Integer, Void, Result>() {
            @Override
            protected Result doInBackground(Integer... params) {
                Integer feedId = params[0];
                Result retData = new Result();
                try {
                    // The call is picked from the feed's isLike flag as it stands when the task
                    // runs: false sends unfavour, true sends favour.
                    if (!f.isLike()) {
                        FeedService.unfavourFeed(feedId);
                    } else {
                        FeedService.favourFeed(feedId);
                    }
                } catch (Exception e) {
                    retData.setSuccess(false);
                    // IOException maps to the network message; an APPException decides through
                    // isShowError whether its message is shown, and other errors get their message
                    // text resolved by TextViewUtil.
                    if (e instanceof IOException) {
                        retData.setResult(getString(R.string.net_exception));
                    } else {
                        if (e instanceof APPException) {
                            retData.setShow(((APPException) e).isShowError());
                        }
                        retData.setResult(TextViewUtil.getString(getActivity(), e.getMessage()));
                    }
                    e.printStackTrace();
                }
                return retData;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // A toast appears only for a failed call whose Result is marked to be shown;
                // success is silent.
                if (!result.isSuccess() && result.isShow()) {
                    String res = (String) result.getResult();
                    showToast(res);
                }
            }
        };
        // The int feed id is boxed into the Integer varargs that doInBackground reads as
        // params[0].
        task.execute(f.getFeed_id());
    }

    public void showDialog(Message msg) {
        // The report message carries the feed id as a String, later parsed to an int in the
        // background task.
        final String feed_id = (String) msg.obj;

        final CustomAlertDialog dialog = new CustomAlertDialog(
                getActivity()) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The back key while the input has focus dismisses the dialog; focus and a forced
                // soft keyboard are requested as soon as it is created.
                EditTextBackEvent editTextBackEvent = (EditTextBackEvent) findViewById(R.id.content);
                editTextBackEvent.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {

                    @Override
                    public void onImeBack(EditTextBackEvent editText, String text) {
                        dismiss();
                    }
                });
                editTextBackEvent.requestFocus();
                InputMethodManager imm = (InputMethodManager) baseAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        };
        dialog.setView(R.layout.alert_input_dialog);
        String title = getString(R.string.report_reason);
        // Touching outside does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCustomTitle(title);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Hides the keyboard from the input's window before dismissing, since it was
                // forced open in onCreate.
                EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.content);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.content);
                String reason = editText.getText().toString();
                // An empty reason shows the prompt text as a toast and sends nothing.
                if (TextUtils.isEmpty(reason)) {
                    showToast(getString(R.string.report_reason));
                    return;
                } else {
                    InputMethodManager imm = (InputMethodManager) baseAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    dialog.dismiss();
                    // Arguments travel as strings and are parsed back in doInBackground: type
                    // "feed", the feed id, 0 and the reason; an id that is not numeric throws
                    // NumberFormatException there and is reported through the TextViewUtil branch.
                    String[] params = new String[]{"feed", feed_id, "0", reason};
                    AsyncTask<String, Void, Result> task = new AsyncTask<String, Void, Result>() {
                        @Override
                        protected Result doInBackground(String... params) {
                            Result retData = new Result();
                            try {
                                FeedService.submitReport(params[0],
                                        Integer.parseInt(params[1]), Integer.parseInt(params[2]), params[3]);
                            } catch (Exception e) {
                                retData.setSuccess(false);
                                if (e instanceof IOException) {
                                    retData.setResult(getString(R.string.net_exception));
                                } else {
                                    if (e instanceof APPException) {
                                        retData.setShow(((APPException) e).isShowError());
                                    }
                                    retData.setResult(TextViewUtil.getString(baseAct, e.getMessage()));
                                }
                                e.printStackTrace();
                            }
                            return retData;
                        }

                        @Override
                        protected void onPostExecute(Result result) {
                            super.onPostExecute(result);
                            String success;
                            // Success uses the fixed report_success text, failure the message
                            // stored in the Result; the toast depends on isShow either way, and
                            // the host activity is then finished with a bottom-out animation.
                            if (result.isSuccess()) {
                                success = getString(R.string.report_success);
                            } else {
                                success = (String) result.getResult();
                            }
                            if (result.isShow()) {
                                showToast(success);
                            }
                            baseAct.finish();
                            getActivity().overridePendingTransition(0, R.anim.push_bottom_out);
                        }
                    };
                    task.execute(params);
                }
            }
        }).show();
    }

    private void feedDetail(Message msg) {
        // Detail messages carry an IFeed, unwrapped to its Feed; arg1 equal to 1 opens the detail
        // in comment mode and adds isJump=false.
        Feed f = ((IFeed) msg.obj).getFeed();
        Intent intent = new Intent(getActivity(), FeedDetailListActivity.class);
        int fid = f.getFeed_id();
        intent.putExtra("FEED_ID", fid);
        intent.putExtra("COMMENT", msg.arg1 == 1);
        if (msg.arg1 == 1) {
            intent.putExtra("isJump", false);
        }

        // Started from the outermost fragment with request code 2135, the code onActivityResult
        // checks.
        getRootFragment().startActivityForResult(intent, 2135);
    }

    /**
     * Walks up the parent chain to the outermost fragment; it requires this fragment to be nested,
     * as getParentFragment() is dereferenced before the loop.
     */
    private Fragment getRootFragment() {
        Fragment fragment = getParentFragment();
        while (fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }
        return fragment;
    }

    public void more(Message msg) {
        Feed feed = (Feed) msg.obj;

        Intent intent = new Intent(mActivity, SharePostActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The default share title is formatted from the author's nickname and 200; a non-empty
        // feed comment replaces it.
        String title = getString(R.string.feed_share_title, feed.getUser().getNickname(), 200);
        if (TextUtils.isEmpty(feed.getComment())) {
            intent.putExtra("title", title);
        } else {
            intent.putExtra("title", feed.getComment());
        }
        /* pause video before starting the share activity */
        ExtraUtil.stopAllExcept("-1");


        intent.putExtra("content", getString(R.string.feed_share_content));
        intent.putExtra("sharelink", feed.sharelink);
        intent.putExtra("type", "followFeed");
        intent.putExtra("feedId", feed.getFeed_id() + "");
        // Type 1 feeds share with TYPE 2 and the first image of the first comment image group;
        // type 2 feeds use TYPE 3 and a video thumbnail; type 11 feeds replace the title with
        // feed.title.
        if (feed.getType() == 1) {
            intent.putExtra("DATA", feed.toJSONString());
            intent.putExtra("TYPE", 2);
            ArrayList<FeedCommentImage> feedImages = feed.getFeedCommentImages();
            if (feedImages != null && feedImages.size() > 0 && feedImages.get(0).getImages().size() > 0) {
                PostListResponseEntity.ImageEntity entity = new PostListResponseEntity.ImageEntity();
                ArrayList<FeedCommentImage.FeedImageEntity> feedImageEntities = feedImages.get(0).getImages();
                FeedCommentImage.FeedImageEntity feedImageEntity = feedImageEntities.get(0);
                entity.key = feedImageEntity.key;
                // A zero width or height is replaced by the screen width, so an image with no
                // stored size is shared as a square of screen width.
                entity.width = feedImageEntity.width == 0 ? Config.getScreenWidth() : feedImageEntity.width;
                entity.height = feedImageEntity.height == 0 ? Config.getScreenWidth() : feedImageEntity.height;
                intent.putExtra("imageEntity", entity);
            }
        } else if (feed.getType() == 2) {
            intent.putExtra("DATA", feed.toJSONString());
            intent.putExtra("TYPE", 3);
            ArrayList<Feed.VideoEntity> videoEntities = feed.videos;
            if (videoEntities != null && videoEntities.size() > 0) {
                PostListResponseEntity.ImageEntity entity = new PostListResponseEntity.ImageEntity();
                // Uses the first thumbnail when one exists, otherwise the video's own key; the
                // size is always a screen width square.
                if (videoEntities.get(0).thumbs.size() == 0) {
                    entity.key = videoEntities.get(0).key;
                } else {
                    entity.key = videoEntities.get(0).thumbs.get(0);
                }
                entity.width = Config.getScreenWidth();
                entity.height = Config.getScreenWidth();
                intent.putExtra("imageEntity", entity);
            }
        } else if (feed.getType() == 11) { // this is a clan feed.
            intent.putExtra("title", feed.title);
            if (feed.getFeedCommentImages() != null && feed.getFeedCommentImages().size() > 0
                    && feed.getFeedCommentImages().get(0).getImages().size() > 0) {
                FeedCommentImage.FeedImageEntity  imageEntity = feed.getFeedCommentImages().get(0).getImages().get(0);
                PostListResponseEntity.ImageEntity entity = new PostListResponseEntity.ImageEntity();
                entity.key = imageEntity.key;
                // Clan feed image sizes are copied as stored, with no fallback for zero.
                entity.width =  imageEntity.width;
                entity.height = imageEntity.height;
                intent.putExtra("imageEntity", entity);
            }
        }
        // Without a token nothing can be deleted; the feed's owner may delete but not report, and
        // for other users canReport is left unset.
        if (UserSession.getToken() == null) {
            intent.putExtra("canDelete", false);
        } else {
            if (feed.getUid() == UserSession.getUserId()) {
                intent.putExtra("canDelete", true);
                intent.putExtra("canReport", false);
            } else {
                intent.putExtra("canDelete", false);
            }
        }
        // FROM tells the share screen whether this is a clan feed, type 11, or a regular one.
        if (feed.getType() == 11) {
            intent.putExtra("FROM", "clan_feed");
        } else {
            intent.putExtra("FROM", "feed");
        }
        // Request code 2135 routes the share result through the same cache checks as the detail
        // screen.
        getRootFragment().startActivityForResult(intent, 2135);
        baseAct.overridePendingTransition(R.anim.push_bottom_in, 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result carries no change, so neither cache entry is read.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == 2135) {

            // A Feed holding only the deleted id is used as the removal key, which matches only if
            // Feed.equals compares feed ids.
            Object obj = Config.removeCache("FEED_DELETE");// 如果是删除的动态，则移除它
            if (obj != null && obj instanceof Integer) {
                Feed f = new Feed();
                f.setFeed_id((Integer) obj);
                list.remove(f);
                adapter.notifyDataSetChanged();
            } else {
                Object idObj = Config.removeCache("FEED_CHANGE");// 把id存到cache中来判断是否更改 isliked
                if (idObj != null && idObj instanceof Integer) {
                    int newid = (Integer) idObj;
                    // The changed feed is refetched: arg2 carries the id, which getSingleFeed
                    // reads, while arg1 is not read.
                    mHandler.obtainMessage(GET_FEED, 0, newid).sendToTarget();
                }
            }

        }
    }

    public void scroolToTop() {
        // Null while views are not yet created, so a call before findViews is ignored.
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    private void deleteFeed(Message msg) {
        final Feed f = (Feed) msg.obj;
        final int fid = f.getFeed_id();
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {

            @Override
            protected Result doInBackground(Void... params) {
                Result retData = new Result();
                try {

                    // Unlike like and report, every error here gets a message and the toast is
                    // always shown, so no show flag is consulted.
                    FeedService.deleteFeed(fid);
                } catch (Exception e) {
                    retData.setSuccess(false);
                    if (e instanceof IOException) {
                        retData.setResult(getString(R.string.net_exception));
                    } else {
                        retData.setResult(TextViewUtil.getString(getActivity(), e.getMessage()));
                    }
                    e.printStackTrace();
                }
                return retData;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                String res;
                if (result.isSuccess()) {
                    String param = getString(R.string.delete);
                    res = getString(R.string.argument_success, param);
                    // Removes the same Feed instance that came in the message, then redraws;
                    // failures only show the error text.
                    list.remove(f);
                    adapter.notifyDataSetChanged();
                } else {
                    res = (String) result.getResult();
                }
                showToast(res);
            }

        };
        task.execute();
    }

    private void toUserProfile(Message msg) {
        User ub = (User) msg.obj;
        // arg2 carries the feed id passed on to the profile screen; the user fields come from
        // msg.obj.
        int fid = msg.arg2;
        int userId = ub.getUid();
        String avatar = ub.getAvatar();
        String nickname = ub.getNickname();
        Intent intent = new Intent(baseAct, FollowProfileActivity.class);
        intent.putExtra("U_ID", userId);
        intent.putExtra("AVATAR", avatar);
        intent.putExtra("NICKNAME", nickname);
        intent.putExtra("FEED_ID", fid);
        startActivity(intent);
    }

    private void addTag(Message msg) {
        final FrameLayout frameLayout = (FrameLayout) msg.obj;
        // The frame's tag must hold the FeedCommentImage whose tags are drawn; width and height
        // are read now, so a frame not yet laid out reports 0 and every percentage position lands
        // at 0.
        FeedCommentImage feedImage = (FeedCommentImage) frameLayout.getTag();
        int height = frameLayout.getHeight();
        int width = frameLayout.getWidth();
        JSONArray e = feedImage.getTags();
        if (e != null) {
            try {
                int size = e.length();
                for (int i = 0; i < size; ++i) {
                    JSONObject json = e.getJSONObject(i);
                    final String name = json.optString("name");
                    int tagX = json.optInt("pos_x");
                    int tagY = json.optInt("pos_y");
                    String tagType = json.optString("direction");
                    // A "left" direction picks the left-pointing view; any other value, including
                    // a missing one, keeps the right-pointing view.
                    TagView tagView = new TagViewRight(getActivity());
                    if ("left".equals(tagType)) {
                        tagView = new TagViewLeft(getActivity());
                    }
                    tagView.setDraggable(false);
                    tagView.setNeedTruncate(true);
                    // Tags cannot be dragged here, and clicking one opens the tag detail screen
                    // for its name.
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(baseAct, TagDetailActivity.class);
                            intent.putExtra(TagDetailActivity.TITLE, name);
                            baseAct.startActivity(intent);
                        }
                    });
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // positions below 100 are percentages of the image size
                    tagX = tagX < 100 ? (int) (tagX * width / 100.0) : tagX;
                    // Example: with height 800, pos_y 50 becomes a 400 px top margin, while pos_y
                    // 120 is kept as 120 px.
                    tagY = tagY < 100 ? (int) (tagY * height / 100.0) : tagY;
                    params.setMargins(tagX, tagY, 0, 0);
                    tagView.setLayoutParams(params);
                    tagView.setText(name);
                    frameLayout.addView(tagView, params);
                }
            } catch (Exception ex) {
                // A malformed tag stops the loop; tags already added stay on the frame.
                ex.printStackTrace();
            }
        }
    }

    private void getSingleFeed(Message msg) {
        // The id comes from arg2, as set by onActivityResult.
        final int feed_id = msg.arg2;
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                Result retData = new Result();
                try {
                    final Feed feed = FeedService.getFeed(feed_id);
                    retData.setResult(feed);
                } catch (Exception e) {
                    retData.setSuccess(false);
                    e.printStackTrace();
                }
                return retData;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // On success the fetched feed replaces the entry found by indexOf, which depends
                // on Feed.equals; a failed fetch changes nothing.
                if (result.isSuccess()) {
                    try {
                        Feed og = (Feed) result.getResult();
                        int index = list.indexOf(og);
                        if (index > -1) {
                            list.set(index, og);
                        }
                        // The list is redrawn even when the fetched feed was not found in it.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        task.execute();
    }

}
