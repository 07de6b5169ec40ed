/*
 * Runs a three-page feed screen in a ViewPager: page 0 lists clan posts, page 1 a staggered
 * hot-feed list, and page 2 the feeds of followed users, with feed_type recording which page is
 * current as 100, 101 or 202. onViewCreated inflates the three list views, picks the start page
 * from the activity's FEED_TYPE extra, and posts UP_LOADING so the chosen list pulls to refresh.
 * Clan data comes through MyAsyncHttpClient callbacks, hot feeds through ContentTask and followed
 * feeds through DownloadFeedTask, and each writes its results into the shared lists and adapters
 * on the main thread. Row views, dialogs and tasks report back through baseHandler messages, which
 * handleMessage dispatches to follow, like, report, share, delete, tag and navigation actions. A
 * broadcast and NoticeManager's new-friend-feed count drive the red dot on the follow tab.
 */
package com.android.ignite.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.adapter.StaggeredAdapter;
import com.android.ignite.adapter.TribeHotPostAdapter;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.widget.SpanResult;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedCommentImage;
import com.android.ignite.model.bo.feed.FeedReplyComment;
import com.android.ignite.model.bo.feed.IFeed;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.ClanResponseEntity;
import com.android.ignite.model.entity.PostListResponseEntity;
import com.android.ignite.server.feed.FeedServer;
import com.android.ignite.server.user.UserServer;
import com.android.ignite.ui.activity.CropImageActivity;
import com.android.ignite.ui.activity.PhotoAndVideoActivity;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.SharePostActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.feed.FeedUsersListActivity;
import com.android.ignite.ui.activity.feed.GridViewPullImageActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.activity.post.EditImageActivity;
import com.android.ignite.ui.activity.profile.FindFriendsListActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.ui.customView.recyView.XListView;
import com.android.ignite.ui.fragment.feed.RanBaseFragment;
import com.android.ignite.ui.view.feed.FeedItemLinearLayout;
import com.android.ignite.ui.view.post.EditTextBackEvent;
import com.android.ignite.ui.view.post.TagView;
import com.android.ignite.ui.view.post.TagViewLeft;
import com.android.ignite.ui.view.post.TagViewRight;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.ConfigUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.ExtraUtil;
import com.android.ignite.utils.FileUtils;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.google.qrcodedecode.CaptureActivity;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleFragment extends RanBaseFragment implements XListView.IXListViewListener{

    /**
     * Page size for hot-feed requests; the clan and follow requests pass a literal 20 instead.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Message codes for handleMessage, each selecting one branch there; UP_DOWN and DOWN_UP
     * instead tell a completion whether a load came from a pull at the top (header) or a load-more
     * at the bottom (footer).
     */
    private static final int GET_FEED = 303;
    public static final int SELF_FEED = 250;
    /**
     * Intent extra key read in onViewCreated to choose the starting page; its value is one of the
     * feed_type codes.
     */
    public static final String FEED_TYPE = "FEED_TYPE";
    private static final int PROMPT_DOT = 1303;
    private static final int DELETE_FEED = 990;
    private static final int DOWNLOAD_TAG_FEED = 91;
    /**
     * A LOAD_FEEDS message whose arg1 equals this value leaves the home red dot unchanged; every
     * other type hides it.
     */
    private static final int TAG_FEED = 30;
    private static final int UP_REFRESH_COMPLETE = 95;
    private static final int DOWN_REFRESH_COMPLETE = 97;
    private static final int UP_DOWN = 110;
    private static final int DOWN_UP = 220;
    private static final int LOAD_HOT_FEEDS = 83;
    private static final int LOAD_FOLLOW_FEEDS = 84;
    private static final int LOAD_CLAN = 80;
    private static final int LOAD_FEEDS = 81;
    private static final int UP_LOADING = 93;


    /**
     * Current page as a type code: 100 clan, 101 hot, 202 follow. The default of 101 shows the hot
     * page unless the intent or ConfigUtil.needToCare says otherwise.
     */
    private int feed_type = 101;
    private View cameraView;

    /**
     * Backing list of the clan page, kept index for index with clanAdapter. After clanRefresh its
     * first two entries are placeholders with viewType 0 and 1, followed by the posts.
     */
    private ArrayList<PostListResponseEntity.FeedListEntity> clanList = new ArrayList<>();
    private ArrayList<Feed> hotFeeds = new ArrayList<>();
    /**
     * Read live by the inner Adapter; DownloadFeedTask replaces it on a refresh and extends it on
     * a load-more, always on the main thread.
     */
    private ArrayList<Feed> followFeeds = new ArrayList<>();

    /**
     * True only while the hot page is selected.
     */
    private boolean isHot = true;
    private StaggeredAdapter hotFeedsAdapter = null;
    /** 是否正在載入数据 */
    private boolean isLoading;
    /** 是否因为下拉刷新导致提示数据载入*/
    private boolean isRefresh;
    /** 是否因为下拉刷新导致提示数据载入*/
    private boolean isFollowFeedRefresh;
    private ViewPager viewPager;
    private CommonListView clanListView, followFeedListView;
    private XListView hotFeedListView;

    private View homeRedDotView;
    private PopupWindow popWindow;
    private ImageView plusView;
    private TextView clanTv, hotTv, followTv;
    private View clanLayout, hotLayout, followLayout, clanDivider, hotDivider, followDivider;
    private View followFeedDotView;
    /**
     * Inner Adapter over followFeeds; this class's private notifyDataSetChanged redraws only this
     * adapter.
     */
    private Adapter followFeedsAdapter;
    private TribeHotPostAdapter clanAdapter;

    /**
     * anim1 turns the plus icon 135° when the popup opens and anim2 turns it back when it closes;
     * both are built in initTopBar.
     */
    private RotateAnimation anim1;
    private RotateAnimation anim2;

    @Override
    @SuppressLint("InflateParams")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without the extra the default 101 opens the hot page. A set ConfigUtil.needToCare flag
        // overrides the extra with 202 one time and is cleared, so later creations fall back to
        // the extra.
        int feed_type = getActivity().getIntent().getIntExtra(FEED_TYPE, 101);
        setFeed_type(feed_type);
        if (ConfigUtil.needToCare) {
            ConfigUtil.needToCare = false;
            setFeed_type(202);
        }

        cameraView = getView().findViewById(R.id.camera);
        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        // ViewPagerAdapter hands out the clanListView, hotFeedListView and followFeedListView
        // fields by page index 0, 1 and 2; all three are inflated further down in this method.
        viewPager.setAdapter(new ViewPagerAdapter());

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        /******************************init clan listView******************************************/
        clanListView = (CommonListView) inflater.inflate(R.layout.common_listview, null);
        clanAdapter = new TribeHotPostAdapter(getActivity(), clanList);
        clanListView.setAdapter(clanAdapter);
        /******************************init hot feed listView******************************************/
        hotFeedListView = (XListView) inflater.inflate(R.layout.recy_circle_layout, null);
        // Load-more starts enabled. It is switched off below when the device is offline, and by
        // ContentTask once a page reports no next page.
        hotFeedListView.setPullLoadEnable(true);

        // Pull events on the hot list arrive at this fragment's onRefresh and onLoadMore.
        hotFeedListView.setXListViewListener(this);
        hotFeedsAdapter = new StaggeredAdapter(getActivity(), hotFeedListView);
        hotFeedListView.setAdapter(hotFeedsAdapter);

        // The hot load inside this block starts only while none is pending. isLoading is set
        // before the first ContentTask, which later overwrites it with has_next.
        if (!isLoading) {
            isLoading = true;
            if (NetworkUtils.isConnectInternet(getActivity())) {
                // First hot page: count 20, cursor 0, type 1, so ContentTask replaces whatever the
                // adapter holds.
                AddItemToContainer(PAGE_SIZE, 0, 1);
            } else {
                // When offline nothing is requested; a later pull goes through onRefresh, which
                // checks the network again.
                hotFeedListView.setPullLoadEnable(false);
            }
        }

            /******************************init follow feed listView******************************************/
            followFeedListView = (CommonListView) inflater.inflate(R.layout.common_listview, null);
            followFeedsAdapter = new Adapter();
            followFeedListView.setAdapter(followFeedsAdapter);
            /********************************************************************************************/

            initPop();
            initTopBar();
            // The home red dot is looked up in the activity's layout, not the fragment's;
            // LOAD_FEEDS hides it through PROMPT_DOT.
            homeRedDotView = getActivity().findViewById(R.id.home_red_dot);
            setEvents();
            // UP_LOADING carries the list to refresh in obj. For the hot page obj stays null, and
            // the UP_LOADING branch then falls back to clanListView.
            Message msg = baseHandler.obtainMessage(UP_LOADING);
            if (getFeed_type() == 100) {
                MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_main_clan");
                msg.obj = clanListView;

                // setEvents has already installed the page listener, so a change of page here also
                // posts the matching LOAD_* message.
                viewPager.setCurrentItem(0);
            } else if(getFeed_type() == 101) {
                MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_main_hot_feed");
                viewPager.setCurrentItem(1);
            } else {
                MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_main_attention");
                viewPager.setCurrentItem(2);
                msg.obj = followFeedListView;
            }
            // Queued on baseHandler, so the pull to refresh runs after this method returns and the
            // pager is set up.
            msg.sendToTarget();

    }

    /**
     * Starts a ContentTask for the hot list: type 1 replaces the list with a fresh first page,
     * type 2 appends the page after cursor. On HONEYCOMB and later the task runs on the
     * thread-pool executor, so it does not queue behind other AsyncTasks, which default to a
     * serial executor there.
     */
    private void AddItemToContainer(int count, int cursor, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The argument order (count, then cursor) must match params[0] and params[1] in
            // ContentTask.doInBackground.
            new ContentTask(type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, count, cursor);
        } else {
            new ContentTask(type).execute(count, cursor);
        }
    }

    @Override
    public void onRefresh() {
        // Tells ContentTask's type-1 branch to stop the refresh header; the first load in
        // onViewCreated leaves this false because no header is showing then.
        isRefresh = true;
        if (NetworkUtils.isConnectInternet(getActivity())) {
            AddItemToContainer(PAGE_SIZE, 0, 1);
        } else {
            hotFeedListView.stopRefresh();
        }
    }


    @Override
    public void onLoadMore() {
        // The cursor of the last Feed in the adapter marks where the next page starts; an empty
        // adapter sends cursor 0. Example: a last item with cursor 1234 sends count 20, cursor
        // 1234, type 2, which appends.
        int cursor = 0;
        if (hotFeedsAdapter.getCount() > 0) {
            int position = hotFeedsAdapter.getCount() - 1;
            IFeed ifeed = (IFeed) hotFeedsAdapter.getItem(position);
            Feed feed = ifeed.getFeed();
            cursor = feed.getCursor();
        }

        if (NetworkUtils.isConnectInternet(getActivity())) {
            AddItemToContainer(PAGE_SIZE, cursor, 2);
        } else {
            hotFeedListView.stopLoadMore();
        }
    }

    /**
     * Builds the plus-menu popup. The anonymous subclass links the icon animation to the popup:
     * showing it starts anim1, and dismissing it starts anim2. When a menu entry set restAnimation
     * before dismissing, anim2 runs in 10 ms so the icon snaps back; an outside touch gives the
     * full 500 ms. The flag is cleared as soon as it is read.
     */
    private void initPop() {
        View popView = LayoutInflater.from(getActivity()).inflate(
                R.layout.circle_plus, null);
        // All four menu entries are handled in this fragment's onClick.
        popView.findViewById(R.id.camera_menu).setOnClickListener(this);
        popView.findViewById(R.id.find_friends_menu).setOnClickListener(this);
        popView.findViewById(R.id.scan_menu).setOnClickListener(this);
        popView.findViewById(R.id.videoLayout).setOnClickListener(this);
        popWindow = new PopupWindow();
        popWindow = new PopupWindow(getActivity()) {
            @Override
            public void showAsDropDown(View anchor, int xoff, int yoff) {
                super.showAsDropDown(anchor, xoff, yoff);
                plusView.startAnimation(anim1);
            }

            @Override
            public void dismiss() {
                super.dismiss();
                if (restAnimation) {
                    restAnimation = false;
                    anim2.setDuration(10);
                } else {
                    anim2.setDuration(500);
                }
                plusView.startAnimation(anim2);
            }
        };
        popWindow.setContentView(popView);
        // The popup is 160 dp wide and as tall as its content. It is focusable and
        // outside-touchable, with a transparent background drawable so that touches outside it
        // dismiss it.
        int w = DensityUtils.dpToPx(mActivity, 160);
        popWindow.setWidth(w);
        popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(getResources()
                .getDrawable(android.R.color.transparent));
        popWindow.setTouchable(true);
    }

    /**
     * Installs the pager listener plus the refresh, load-more and click handlers of the clan and
     * follow lists; the hot list's handlers were set in onViewCreated.
     */
    private void setEvents() {
        cameraView.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 first call ExtraUtil.stopAllExcept with "-1"; page 2 does not.
                // Each page posts its LOAD_* message, which highlights the tab and sets feed_type.
                if (position == 0) {
                    ExtraUtil.stopAllExcept("-1");
                    MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_main_clan");
                    baseHandler.sendEmptyMessage(LOAD_CLAN);
                } else if (position == 1) {
                    ExtraUtil.stopAllExcept("-1");
                    MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_main_hot_feed");
                    baseHandler.sendEmptyMessage(LOAD_HOT_FEEDS);
                } else {
                    MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_main_attention");
                    baseHandler.sendEmptyMessage(LOAD_FOLLOW_FEEDS);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        clanListView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clanRefresh();
            }
        });

        clanListView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The clan load-more cursor is the id of the last clanList entry as a string, or
                // "0" when the list is empty; DOWN_UP makes getClanData end the footer.
                String cursor = "0";
                if (clanList.size() > 0) {
                    cursor = clanList.get(clanList.size() - 1).id;

                }
                getClanData(cursor, DOWN_UP);
            }
        });

        clanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions are one ahead of clanList, so position p reads clanList.get(p -
                // 1); the placeholder entries with viewType 0 and 1 do nothing when tapped.
                // Example: with two placeholders, position 3 opens clanList.get(2), the first
                // post, and its string feed_id is parsed to the int ID extra.
                if (clanList != null && clanList.size() > 0) {
                    if(position-1< clanList.size() && (clanList.get(position-1).viewType !=0&&clanList.get(position-1).viewType!=1)){
                        Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                        intent.putExtra("ID", Integer.parseInt(clanList.get(position - 1).feed_id));
                        startActivity(intent);
                    }
                }

            }
        });

        followFeedListView.setOnRefreshListener(new CommonListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Follow refresh: cursor 0, count 20. isFollowFeedRefresh makes DownloadFeedTask
                // clear followFeeds before adding, and UP_DOWN makes it end the header.
                int cursor = 0;
                int count = 20;
                isFollowFeedRefresh = true;
                DownloadFeedTask task = new DownloadFeedTask(UP_DOWN, followFeedListView, 202);
                task.execute(count, cursor, 202);
            }
        });

        followFeedListView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The follow load-more cursor comes from the last Feed in the adapter, or 0 when
                // empty; DOWN_UP makes the task end the footer.
                int cursor = 0;
                int count = 20;
                if (followFeedsAdapter.getCount() > 0) {
                    int position = followFeedsAdapter.getCount() - 1;
                    IFeed ifeed = (IFeed) followFeedsAdapter.getItem(position);
                    Feed feed = ifeed.getFeed();
                    cursor = feed.getCursor();
                }

                DownloadFeedTask task = new DownloadFeedTask(DOWN_UP, followFeedListView, 202);
                task.execute(count, cursor, 202);
            }
        });

    }

    /**
     * Rebuilds the clan page: it empties clanList and the adapter, adds the two placeholder
     * entries (viewType 0 for the user's own tribes, 1 for hot tribes) and sends up to three
     * requests, each filling its own part. Without a session token the own-tribe section is set to
     * null instead of being requested. getClanData("0", UP_DOWN) appends the first page of posts
     * after the placeholders and ends the refresh header.
     */
    private void clanRefresh() {
        clanList.clear();
        clanAdapter.clearList();

        PostListResponseEntity.FeedListEntity myEntity = new PostListResponseEntity.FeedListEntity();
        myEntity.viewType = 0;

        PostListResponseEntity.FeedListEntity hotEntity = new PostListResponseEntity.FeedListEntity();
        hotEntity.viewType = 1;

        // Added to clanList and to the adapter in the same order, so the position mapping in the
        // click listener stays valid.
        clanList.add(myEntity);
        clanList.add(hotEntity);

        clanAdapter.addObject(myEntity);
        clanAdapter.addObject(hotEntity);

        if (Session.getToken() != null) {
            getMyTribeData();
        } else {
            clanAdapter.setMyTribeData(null);
        }
        getHotTribeData();
        getClanData("0", UP_DOWN);
    }

    /**
     * A "my_tribe_refresh" cache entry is removed as it is read, so it triggers one reload of the
     * own-tribe section, or clears that section when no session token exists.
     */
    public void onResume() {
        super.onResume();
        Object obj = Config.removeCache("my_tribe_refresh");
        if (obj != null) {
            if (Session.getToken() != null) {
                getMyTribeData();
            } else if (clanAdapter != null) {
                clanAdapter.setMyTribeData(null);
            }
        }
    }

    /**
     * Requests page 1 of the user's own clans. Only a response whose entity, data and data.data
     * are all non-null updates the adapter, so a failed or empty reply leaves the section as it
     * was.
     */
    private void getMyTribeData() {
        MyAsyncHttpClient.get("clan/list/my?page=1", new BaseAHRHandler() {
            @Override
            public void onSuccess(String data) {
                ClanResponseEntity entity = JsonUtils.fromJson(data, ClanResponseEntity.class);

                if (entity != null && entity.data != null && entity.data.data != null) {
                    clanAdapter.setMyTribeData(entity.data.data);
                }
            }

        });
    }

    /**
     * Same as getMyTribeData for the hot-clan section, with the same all-non-null check before the
     * adapter is updated.
     */
    private void getHotTribeData() {
        MyAsyncHttpClient.get("clan/list/hot?page=1", new BaseAHRHandler() {
            @Override
            public void onSuccess(String data) {
                ClanResponseEntity entity = JsonUtils.fromJson(data, ClanResponseEntity.class);

                if (entity != null && entity.data != null && entity.data.data != null) {
                    clanAdapter.setHotTribeData(entity.data.data);
                }
            }

        });
    }

    /**
     * Requests 20 clan posts after cursor and appends them to clanList and the adapter together.
     * has_next equal to 1 turns both automatic and manual load-more on, and any other value turns
     * both off. An exception or HTTP failure turns off only automatic load-more. onFinish runs
     * after success and after failure, so the header or footer started for this direction always
     * stops.
     */
    private void getClanData(String cursor, final int direction) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("count", 20);
        map.put("cursor", cursor);

        MyAsyncHttpClient.get("clan/feed/hot", map, new BaseAHRHandler() {
            @Override
            public void onSuccess(String data) {
                PostListResponseEntity entity = JsonUtils.fromJson(data, PostListResponseEntity.class);

                boolean mCanLoadMore = false;
                if (entity != null && entity.data != null && entity.data.data != null) {

                    if ((entity.data.has_next == 1)) {
                        mCanLoadMore = true;
                    }


                    clanList.addAll(entity.data.data);
                    clanAdapter.addAll(entity.data.data);
                    clanListView.setAutoLoadMore(mCanLoadMore);
                    clanListView.setCanLoadMore(mCanLoadMore);
                }

            }

            @Override
            public void onException(String data) {
                super.onException(data);
                clanListView.setAutoLoadMore(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                clanListView.setAutoLoadMore(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (direction == UP_DOWN) {
                    clanListView.onRefreshComplete();
                } else {
                    clanListView.onLoadMoreComplete();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered on the activity here and unregistered in onDestroyView, so
        // each created view holds one registration.
        View view = inflater.inflate(R.layout.fragment_feeds, container, false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_FOLLOW_FEED_RED_DOT");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback started by ExtraUtil is stopped whenever the fragment stops, with the same "-1"
        // argument used when switching pages.
        ExtraUtil.stopAllExcept("-1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the video players held by ExtraUtil once the fragment is destroyed.
        ExtraUtil.releaseAllVideo();
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(broadcastReceiver);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If new friend feeds are already counted, a broadcast lets broadcastReceiver, registered
        // in onCreateView, show the follow dot; the receiver reads the count itself because the
        // intent carries none.
        int new_friend_feeds = NoticeManager.getNoticeManager().getNewFriendFeeds();
        if (new_friend_feeds > 0) {
            Intent intent = new Intent("ACTION_FOLLOW_FEED_RED_DOT");
            IgniteApplication.getInstance().sendBroadcast(intent);
        }
    }


    /**
     * top bar operation, include camera_menu operation
     */
    protected void initTopBar() {

        // anim1 turns the plus icon from 0° to 135° about its centre in 500 ms, and fillAfter
        // keeps it turned. anim2 turns it back and resets the image when it starts; the popup
        // overrides set anim2's duration before each use.
        plusView = (ImageView) getView().findViewById(R.id.camera_icon);
        anim1 = new RotateAnimation(0, 135, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        anim1.setDuration(500);
        anim1.setFillAfter(true);
        anim1.setFillEnabled(true);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        anim2 = new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        anim2.setDuration(500);
        anim2.setFillAfter(true);
        anim2.setFillEnabled(true);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                plusView.setImageResource(R.drawable.circle_plus);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

	    /***********************/
        clanTv = (TextView) getView().findViewById(R.id.clanTv);
        // Each tab's layout sends its clicks to onClick, which moves the pager; the TextView and
        // divider of each tab are recoloured by the init*View methods.
        clanDivider = getView().findViewById(R.id.clanDivider);
        clanLayout = getView().findViewById(R.id.clanLayout);
        clanLayout.setOnClickListener(this);
        followTv = (TextView) getView().findViewById(R.id.followTv);
        followLayout = getView().findViewById(R.id.followLayout);
        followDivider = getView().findViewById(R.id.followDivider);
        followLayout.setOnClickListener(this);
        hotLayout = getView().findViewById(R.id.hotLayout);
        hotTv = (TextView) getView().findViewById(R.id.hotTv);
        hotDivider = getView().findViewById(R.id.hotDivider);
        hotLayout.setOnClickListener(this);
        /***********************/

        followFeedDotView = getView().findViewById(R.id.follow_feed_dot);

        // Highlights the tab matching feed_type; any value other than 100 or 101 highlights the
        // follow tab.
        if (getFeed_type() == 100) {
            initClanView();
        } else if (getFeed_type() == 101) {
            initHotView();
        }else{
            initFollowView();
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        final int what = msg.what;
        /* 更新單條feed */
        if (what == GET_FEED) {
            // Refetches one feed whose id is in arg2. Only followFeeds is searched: the fresh copy
            // replaces the entry at indexOf's position when there is one, and the follow list is
            // redrawn either way.
            final int feed_id = msg.arg2;
            new AsyncTask<Void, Void, Result>() {
                @Override
                protected Result doInBackground(Void... voids) {
                    Result result = new Result();
                    try {
                        result.setResult(FeedServer.getFeed(feed_id));
                    } catch (Exception e) {
                        result.setSuccess(false);
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);
                    if (result.isSuccess()) {
                        try {
                            Feed feed = (Feed) result.getResult();
                            int position = followFeeds.indexOf(feed);
                            if (position > -1) {
                                followFeeds.set(position, feed);
                            }
                            followFeedsAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute();
        }/* 取消關注 */
        else if (what == 40044) {
            // Unfollows the author of the feed in obj; on success its follow_status becomes 0 and
            // the follow list is redrawn so the row shows the new state.
            final Feed feed = (Feed) msg.obj;
            new AsyncTask<Integer, Void, Result>() {
                @Override
                protected Result doInBackground(Integer... params) {
                    Result result = new Result();
                    try {
                        UserServer.friendshipsDestory(params[0]);
                    } catch (Exception e) {
                        result.setSuccess(false);
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);
                    if (result.isSuccess()) {
                        feed.setFollow_status(0);
                        notifyDataSetChanged();
                    }
                }

            }.execute(feed.getUid());
        }/* 關注 */
        else if (what == 30033) {
            // Follows the author of the feed in obj; on success follow_status becomes 1 and the
            // follow list is redrawn.
            final Feed feed = (Feed) msg.obj;
            new AsyncTask<Integer, Void, Result>() {
                @Override
                protected Result doInBackground(Integer... params) {
                    Result result = new Result();
                    try {
                        UserServer.friendshipsCreate(params[0]);
                    } catch (Exception e) {
                        result.setSuccess(false);
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);
                    if (result.isSuccess()) {
                        feed.setFollow_status(1);
                        notifyDataSetChanged();
                    }
                }

            }.execute(feed.getUid());
        } else if (what == LOAD_FOLLOW_FEEDS) {
            // Follow page selected. It refreshes automatically only when the list is empty or
            // NoticeManager reports new friend feeds. Example: 40 loaded items and 3 new feeds
            // still trigger a refresh, while 40 items and 0 new feeds do not.
            isHot = false;
            initFollowView();
            setFeed_type(202);
            int new_friend_feeds = NoticeManager.getNoticeManager().getNewFriendFeeds();
            if (followFeedsAdapter.getCount() == 0 || new_friend_feeds > 0) {
                baseHandler.obtainMessage(UP_LOADING, followFeedListView).sendToTarget();
            }
        } else if (what == LOAD_HOT_FEEDS) {
            // Hot page selected: it calls setCheckToken(false), highlights the tab and sets the
            // type; no load is started here because the hot list loaded in onViewCreated and
            // refreshes by pull.
            isHot = true;
            setCheckToken(false);
            initHotView();
            setFeed_type(101);
        } else if (what == LOAD_CLAN) {
            // Clan page selected: the automatic pull to refresh happens only while the clan
            // adapter is empty, which in practice is the first visit.
            isHot = false;
            setCheckToken(false);
            initClanView();
            setFeed_type(100);
            if (clanAdapter.getCount() == 0) {
                baseHandler.obtainMessage(UP_LOADING, clanListView).sendToTarget();
            }
        } else if (what == DELETE_FEED) {
            // Deletes the feed in obj on the server. On success UP_LOADING is posted with no obj,
            // which refreshes clanListView through that branch's fallback, and the toast reads
            // argument_success formatted with the delete string; on failure the stored error text
            // is shown.
            final Feed feed = (Feed) msg.obj;
            final int feed_id = feed.getFeed_id();
            new AsyncTask<Void, Void, Result>() {
                @Override
                protected Result doInBackground(Void... voids) {
                    Result result = new Result();
                    try {
                        FeedServer.deleteFeed(feed_id);
                    } catch (Exception e) {
                        result.setSuccess(false);
                        if (e instanceof IOException) {
                            String message_text = getString(R.string.net_exception);
                            result.setResult(message_text);
                        } else {
                            String message_text = TextViewUtil.getString(getActivity(),
                                    e.getMessage());
                            result.setResult(message_text);
                        }
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);
                    String text;
                    if (result.isSuccess()) {
                        baseHandler.sendEmptyMessage(UP_LOADING);
                        String delete_text = getString(R.string.delete);
                        text = getString(R.string.argument_success, delete_text);
                        // Type 100 feeds are not removed locally. 101 leaves the hot page and any
                        // other type leaves followFeeds.
                        if (feed.getType() != 100) {
                            if (feed.getType() == 101) {
                                hotFeedsAdapter.remove(feed);
                                notifyDataSetChanged();
                            } else {
                                followFeeds.remove(feed);
                                notifyDataSetChanged();
                            }
                        }
                    } else {
                        text = (String) result.getResult();
                    }
                    baseHandler.obtainMessage(TOAST, text).sendToTarget();
                }
            }.execute();
        }/* 舉報 */
        else if (what == 98) {
            // Sends a report. The array holds resource type, object id, reporting user id and
            // content, and the two ids are parsed as ints inside the try, so bad numbers end up as
            // failure text like any other exception.
            final String[] array = (String[]) (String[]) msg.obj;
            new AsyncTask<String, Void, Result>() {
                @Override
                protected Result doInBackground(String... params) {
                    final Result result = new Result();
                    try {
                        String resource_type = params[0];
                        int object_id = Integer.parseInt(params[1]);
                        int from_user_id = Integer.parseInt(params[2]);
                        String content = params[3];
                        FeedServer.feedReportCreate(resource_type, object_id, from_user_id, content);
                    } catch (Exception e) {
                        result.setSuccess(false);
                        if (e instanceof IOException) {
                            String message_text = getString(R.string.net_exception);
                            result.setResult(message_text);
                        } else {
                            String message_text = TextViewUtil.getString(getActivity(),
                                    e.getMessage());
                            result.setResult(message_text);
                        }
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);
                    String msg_text;
                    if (result.isSuccess()) {
                        msg_text = getString(R.string.report_success);
                    } else {
                        msg_text = (String) result.getResult();
                    }
                    baseHandler.obtainMessage(TOAST, msg_text).sendToTarget();
                }
            }.execute(array);

        }/* 舉報 */
        else if (what == 9710) {
            final Feed feed = (Feed) msg.obj;
            // The dialog's onCreate focuses the reason field and forces the soft keyboard open;
            // pressing back inside the IME dismisses the whole dialog.
            CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity()) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final EditTextBackEvent edit = (EditTextBackEvent) findViewById(R.id.content);
                    edit.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
                        @Override
                        public void onImeBack(EditTextBackEvent ctrl, String text) {
                            dismiss();
                        }
                    });
                    edit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) CircleFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            };
            alertDialog.setView(R.layout.alert_input_dialog);
            String title = getString(R.string.report_reason);
            alertDialog.setCustomTitle(title);
            alertDialog.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Cancel hides the keyboard before dismissing, since it was opened
                            // with SHOW_FORCED.
                            EditText edit = (EditText) ((Dialog) dialog)
                                    .findViewById(R.id.content);
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edit.getWindowToken(),
                                    0); // 強制隱藏鍵盤

                            dialog.dismiss();
                        }
                    });
            alertDialog.setPositiveButton(R.string.submit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            EditText edit = (EditText) ((Dialog) dialog)
                                    .findViewById(R.id.content);
                            String report_reason = edit.getText().toString();
                            // An empty reason keeps the dialog open and sends the prompt text as
                            // message TOAST.
                            if (TextUtils.isEmpty(report_reason)) {

                                String message_text = getString(R.string.report_reason);
                                baseHandler.obtainMessage(TOAST, message_text)
                                        .sendToTarget();
                            } else {
                                InputMethodManager imm = (InputMethodManager) getActivity()
                                        .getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(edit.getWindowToken(),
                                        0); // 強制隱藏鍵盤

                                dialog.dismiss();

                                // The element order must match the parsing in the report branch
                                // (98): "feed", the feed id, "0" as reporting user id, then the
                                // reason. Example: feed 1234 with reason "spam" sends {"feed",
                                // "1234", "0", "spam"}.
                                String[] array = new String[]{"feed",
                                        feed.getFeed_id() + "", "0", report_reason};
                                baseHandler.obtainMessage(98, array)
                                        .sendToTarget();
                            }
                        }
                    }).show();
        } /* 分享 */
        else if (what == 77001) {
            // Opens the share sheet for the feed in obj. The title is the feed's comment, or
            // feed_share_title formatted with the author's nickname and 200 when the comment is
            // empty. Type 1 feeds send TYPE 2 and their first image, type 2 feeds send TYPE 3 and
            // a video thumbnail, and other types send neither extra.
            final Feed feed = (Feed) msg.obj;

            Intent shareIntent = new Intent(mActivity, SharePostActivity.class);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String title = getString(R.string.feed_share_title, feed.getUser().getNickname(), 200);
            if (TextUtils.isEmpty(feed.getComment())) {
                shareIntent.putExtra("title", title);
            } else {
                shareIntent.putExtra("title", feed.getComment());
            }
            ExtraUtil.stopAllExcept("-1");
            String content = getString(R.string.feed_share_content);
            shareIntent.putExtra("content", content);
            shareIntent.putExtra("sharelink", feed.sharelink);
            shareIntent.putExtra("feedId", feed.getFeed_id() + "");
            shareIntent.putExtra("DATA", feed.toJSONString());
            if (feed.getType() == 1) {
                shareIntent.putExtra("TYPE", 2);
                ArrayList<FeedCommentImage> images = feed.getFeedCommentImages();
                if (images != null && images.size() > 0 && images.get(0).getImages().size() > 0) {
                    PostListResponseEntity.ImageEntity imageEntity = new PostListResponseEntity.ImageEntity();
                    FeedCommentImage.FeedImageEntity ie = (FeedCommentImage.FeedImageEntity) images.get(0)
                            .getImages().get(0);
                    imageEntity.key = ie.key;
                    // A zero width or height falls back to the screen width. Example: width 0,
                    // height 600 on a 1080 px screen gives 1080 × 600.
                    imageEntity.width = ie.width == 0 ? Config.getScreenWidth() : ie.width;
                    imageEntity.height = ie.height == 0 ? Config.getScreenWidth() : ie.height;
                    shareIntent.putExtra("imageEntity", imageEntity);
                }
            } else if(feed.getType() == 2){
                shareIntent.putExtra("TYPE", 3);
                ArrayList<Feed.VideoEntity> images = feed.videos;
                if (images != null && images.size() > 0) {
                    PostListResponseEntity.ImageEntity imageEntity = new PostListResponseEntity.ImageEntity();
                    // The first thumbnail is used when one exists, otherwise the video's own key;
                    // the size is always a screen-width square.
                    if(images.get(0).thumbs.size() == 0){
                        imageEntity.key = images.get(0).key;
                    }else{
                        imageEntity.key = images.get(0).thumbs.get(0);
                    }

                    imageEntity.width = Config.getScreenWidth();
                    imageEntity.height = Config.getScreenWidth();

                    shareIntent.putExtra("imageEntity", imageEntity);
                }
            }
            // canDelete is true only for the signed-in user's own feed, which also gets canReport
            // false; other cases leave canReport unset. Request code 2135 brings the result to
            // onActivityResult, which checks the FEED_DELETE and FEED_CHANGE cache entries.
            if (Session.getToken() == null) {
                shareIntent.putExtra("canDelete", false);
            } else if (feed.getUid() == Session.getUid()) { // 判断是否是我的
                shareIntent.putExtra("canDelete", true);
                shareIntent.putExtra("canReport", false);
            } else {
                shareIntent.putExtra("canDelete", false);
            }
            shareIntent.putExtra("FROM", "feed");
            startActivityForResult(shareIntent, 2135);
            mActivity.overridePendingTransition(R.anim.push_bottom_in, 0);
        } else if (what == UP_REFRESH_COMPLETE) {
            // Ends the refresh header of the list passed in obj; DOWN_REFRESH_COMPLETE below ends
            // its footer instead.
            CommonListView objectPtr = (CommonListView) msg.obj;
            objectPtr.onRefreshComplete();
        } else if (what == DOWN_REFRESH_COMPLETE) {
            CommonListView objectPtr = (CommonListView) msg.obj;
            objectPtr.onLoadMoreComplete();
        } else if (what == UP_LOADING) {
            // A null obj falls back to the clan list; pull2RefreshManually shows the header and
            // starts that list's refresh.
            CommonListView commonListView = (CommonListView) msg.obj;
            if (commonListView == null) {
                commonListView = clanListView;
            }
            commonListView.pull2RefreshManually();
        }/* 照片讚 / 取消讚 */
        else if (what == 11000) {
            // Toggles a like. The server call is chosen from feed.isLike() as it reads when the
            // task runs: false removes the like, true creates it. A failure is toasted only when
            // result.isShow() holds; for an APPException that comes from its isShowError.
            final Feed feed = (Feed) msg.obj;
            new AsyncTask<Integer, Void, Result>() {
                @Override
                protected Result doInBackground(Integer... integers) {
                    Integer feed_id = integers[0];
                    Result result = new Result();
                    try {
                        if (!feed.isLike()) {
                            FeedServer.feedFavDestory(feed_id);
                        } else {
                            FeedServer.feedFavCreate(feed_id);
                        }
                    } catch (Exception e) {
                        result.setSuccess(false);
                        if (e instanceof IOException) {

                            String message_test = getString(R.string.net_exception);
                            result.setResult(message_test);
                        } else {
                            if (e instanceof APPException) {
                                APPException appException = (APPException) e;
                                result.setShow(appException.isShowError());
                            }
                            String message_test = TextViewUtil.getString(getActivity(),
                                    e.getMessage());
                            result.setResult(message_test);
                        }
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);
                    if (!result.isSuccess() && result.isShow()) {
                        String msg_text = (String) result.getResult();
                        baseHandler.obtainMessage(TOAST, msg_text).sendToTarget();
                    }
                }
            }.execute(feed.getFeed_id());
        } /* 刷新数据 */
        else if (what == 55000) {
            // Redraws the follow list only.
            notifyDataSetChanged();
        }else{
            Activity activity = getActivity();

            if (what == 100001) {
                // Opens the profile of the user in obj, passing the feed id from arg2; request
                // code 2135 lets a deletion or change made there be picked up in onActivityResult.
                User user = (User) msg.obj;
                int feed_id = msg.arg2;
                int uid = user.getUid();
                String avatar = user.getAvatar();
                String nickname = user.getNickname();
                Intent intent = new Intent(activity, FollowProfileActivity.class);
                intent.putExtra("U_ID", uid);
                intent.putExtra("AVATAR", avatar);
                intent.putExtra("NICKNAME", nickname);
                intent.putExtra("FEED_ID", feed_id);
                startActivityForResult(intent, 2135);
            } /* 赞列表 */
            else if (what == 200001) {
                // Opens the list of users who liked the feed whose id is in arg1.
                int id = msg.arg1;
                Intent intent = new Intent(activity, FeedUsersListActivity.class);
                intent.putExtra("ID", id);
                startActivity(intent);

            }/* 评论(每个图的item) */
            else if (what == 300003) {
                // Opens the feed detail; see feedDetail for how arg1 selects the comment view.
                feedDetail(msg);
            } /* 红点 */
            else if (what == PROMPT_DOT) {
                // Generic visibility setter: the view comes in obj and the visibility constant in
                // arg1.
                View view = (View) msg.obj;
                int visibility = msg.arg1;
                view.setVisibility(visibility);
            } else if (what == LOAD_FEEDS) {
                // Sent by DownloadFeedTask when a load returned items, with the feed type in arg1.
                // The follow list is redrawn only while the hot page is not the current one.
                int feed_type = msg.arg1;
                if (feed_type == 202 && !isHot) {
                    followFeedsAdapter.notifyDataSetChanged();
                }

                // 有 tag feed， 不需要关注
                if (feed_type != TAG_FEED) {
                    int visible = View.INVISIBLE;
                    baseHandler.obtainMessage(PROMPT_DOT, visible, visible, homeRedDotView).sendToTarget();
                }
            }/* 添加圖片標籤 */
            else if (what == 8001) {
                // Places tag labels over an image frame whose tag holds the FeedCommentImage.
                // Positions under 100 are treated as percentages of the frame size and larger ones
                // as pixels. Example: a 1080 px wide frame puts pos_x 25 at 270 px and pos_x 300
                // at 300 px. The size is read when this message is handled, so a frame not yet
                // laid out gives 0 and puts percentage tags at the edge.
                FrameLayout layout = (FrameLayout) msg.obj;
                final FeedCommentImage cmtImage = (FeedCommentImage) layout.getTag();
                int tags_h = layout.getHeight();
                int tags_w = layout.getWidth();
                JSONArray tags = cmtImage.getTags();
                if (tags != null) {
                    try {
                        int size = tags.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject object = tags.getJSONObject(i);
                            String name = object.optString("name");
                            int x = object.optInt("pos_x");
                            int y = object.optInt("pos_y");
                            String direction = object.optString("direction");

                            // Labels face right unless direction is "left"; they are fixed in
                            // place and truncated. A tap stores the image's feed in
                            // GridViewPullImageActivity's static list and opens it titled with the
                            // tag text.
                            TagView tagView = new TagViewRight(getActivity());
                            if ("left".equals(direction)) {
                                tagView = new TagViewLeft(getActivity());
                            }
                            tagView.setDraggable(false);
                            tagView.setNeedTruncate(true);
                            tagView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GridViewPullImageActivity.add(cmtImage.getFeed(), true);
                                    Intent intent = new Intent(getActivity(), GridViewPullImageActivity.class);
                                    intent.putExtra("TITLE", ((TagView) v).getText().toString());
                                    startActivity(intent);
                                }
                            });
                            FrameLayout.LayoutParams rel = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            x = x < 100 ? (int) ((double) tags_w * x / 100) : x;
                            y = y < 100 ? (int) ((double) tags_h * y / 100) : y;
                            rel.setMargins(x, y, 0, 0);
                            tagView.setLayoutParams(rel);
                            tagView.setText(name);
                            layout.addView(tagView, rel);
                       }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } /* 點擊文字中的用户或標籤 */
            else if (what == 111) {
                // A tapped span either names a user in a reply comment, which opens the profile
                // through 100001 with uid in arg1 and feed id in arg2, or marks a tag. The tag
                // text spans the first span's bounds with one leading and one trailing # removed.
                // Example: "#run#" becomes "run". Any exception here is only printed.
                try {
                    SpanResult spanResult = (SpanResult) msg.obj;
                    Object obj = spanResult.getObj();
                    if (obj instanceof FeedReplyComment) {
                        User user = ((FeedReplyComment) obj).getUser();
                        int uid = user.getUid();
                        int feed_id = ((FeedReplyComment) obj).getFeed().getFeed_id();
                        baseHandler.obtainMessage(100001, uid, feed_id, user).sendToTarget();
                    } else {
                        Object[] spans = spanResult.getSpans();
                        Spannable spannable = spanResult.getSpannable();
                        int spanstart = spannable.getSpanStart(spans[0]);
                        int spansend = spannable.getSpanEnd(spans[0]);
                        String tag = spannable.toString().substring(spanstart, spansend).replaceAll("^#|#$", "");
                        baseHandler.obtainMessage(DOWNLOAD_TAG_FEED, tag).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }/* 下载标签feed */
            else if (what == DOWNLOAD_TAG_FEED) {
                // Fetches the feeds for the tag with getFeedTagFeeds(tags, 0, 0), hands them to
                // GridViewPullImageActivity's static list and opens that screen titled with the
                // tag; a failure is toasted instead.
                final String tags = (String) msg.obj;
                new AsyncTask<String, Void, Result>() {
                    @Override
                    protected Result doInBackground(String... params) {
                        String tags = params[0];
                        Result result = new Result();
                        try {
                            result.setResult(FeedServer.getFeedTagFeeds(tags, 0, 0));
                        } catch (Exception e) {
                            result.setSuccess(false);
                            if (e instanceof IOException) {
                                String message_text = getString(R.string.net_exception);
                                result.setResult(message_text);
                            } else {
                                String message_text = TextViewUtil.getString(getActivity(),
                                        e.getMessage());
                                result.setResult(message_text);
                            }
                            e.printStackTrace();
                        }
                        return result;
                    }
                    @Override
                    protected void onPostExecute(Result result) {
                        super.onPostExecute(result);
                        if (result.isSuccess()) {
                            GridViewPullImageActivity.addAll((ArrayList<Feed>) result.getResult(), true);
                            Intent intent = new Intent(getActivity(), GridViewPullImageActivity.class);
                            intent.putExtra("TITLE", tags);
                            startActivity(intent);
                        } else {
                            String msg = (String) result.getResult();
                            baseHandler.obtainMessage(TOAST, msg).sendToTarget();
                        }
                    }
                }.execute(tags);
            }
        }
    }

    /**
     * The IFeed in obj supplies the feed id. arg1 equal to 1 sets COMMENT true, any other value
     * false. Request code 2135 brings deletions and changes back through onActivityResult.
     */
    private void feedDetail(Message msg) {
        IFeed ifeed = (IFeed) msg.obj;
        Feed feed = ifeed.getFeed();
        int feed_id = feed.getFeed_id();
        Intent intent = new Intent(getActivity(), FeedDetailListActivity.class);
        intent.putExtra("FEED_ID", feed_id);
        intent.putExtra("COMMENT", msg.arg1 == 1);
        startActivityForResult(intent, 2135);
    }

    /**
     * Always reports the back press as captured; onBackPressed below does nothing.
     */
    protected boolean onBackPressCapture() {
        return true;
    }

    public void onBackPressed() {
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scan_menu) {
            if (Session.getToken() == null) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                Intent openCameraIntent = new Intent(getActivity(),
                        CaptureActivity.class);
                startActivity(openCameraIntent);
                restAnimation = true;
                popWindow.dismiss();
            }
        } else if (id == R.id.find_friends_menu) {
            if (Session.getToken() == null) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(),
                        FindFriendsListActivity.class);
                startActivity(intent);
                restAnimation = true;
                popWindow.dismiss();
            }
        } else if (id == R.id.camera_menu) {
            if (Session.getToken() == null) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                if (Session.getToken() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                startActivity(new Intent(getActivity(),
                        PhotoAndVideoActivity.class));
                restAnimation = true;
                popWindow.dismiss();
            }
            restAnimation = true;
            popWindow.dismiss();
        } else if (id == R.id.camera) {
            if (getView() != null) {
                View view = getView().findViewById(R.id.top_bar);
                Context context = getActivity().getBaseContext();
                int xoff = DensityUtils.dpToPx(context, 128);
                int yoff = DensityUtils.dpToPx(context, 8);
                // Places the popup under the top bar, 128 dp plus half the camera button's width
                // left of the screen edge and 8 dp higher. Example: a 1080 px screen at density 3
                // with a 120 px button gives xoff 1080 − 384 − 60 = 636 and yoff −24.
                xoff = Config.getScreenWidth() - xoff - (cameraView.getWidth() / 2);
                popWindow.showAsDropDown(view, xoff, -yoff);
                popWindow.update();
            }
        } else if (id == R.id.clanLayout) {
            // Tab clicks scroll the pager smoothly; the page listener then posts the matching
            // LOAD_* message.
            viewPager.setCurrentItem(0, true);
        } else if (id == R.id.hotLayout) {
            viewPager.setCurrentItem(1, true);
        } else if (id == R.id.followLayout) {
            viewPager.setCurrentItem(2, true);
        }else if (id == R.id.videoLayout) {  //video
            if (Session.getToken() == null) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), PhotoAndVideoActivity.class);
                // isToVideo asks PhotoAndVideoActivity to start in video mode; camera_menu opens
                // it without this extra.
                intent.putExtra("isToVideo",true);
                startActivity(intent);
                restAnimation = true;
                popWindow.dismiss();
            }
        }
    }

    /**
     * Marks the follow tab as selected with orange text and a visible divider, and greys the other
     * two; initHotView and initClanView do the same for their own tabs.
     */
    private void initFollowView() {
        clanTv.setTextColor(getResources().getColor(R.color.main_light_gray));
        clanDivider.setVisibility(View.INVISIBLE);
        hotTv.setTextColor(getResources().getColor(R.color.main_light_gray));
        hotDivider.setVisibility(View.INVISIBLE);
        followTv.setTextColor(getResources().getColor(R.color.orange));
        followDivider.setVisibility(View.VISIBLE);

    }

    private void initHotView() {
        hotTv.setTextColor(getResources().getColor(R.color.orange));
        hotDivider.setVisibility(View.VISIBLE);

        clanTv.setTextColor(getResources().getColor(R.color.main_light_gray));
        clanDivider.setVisibility(View.INVISIBLE);
        followTv.setTextColor(getResources().getColor(R.color.main_light_gray));
        followDivider.setVisibility(View.INVISIBLE);
    }

    private void initClanView() {
        hotTv.setTextColor(getResources().getColor(R.color.main_light_gray));
        hotDivider.setVisibility(View.INVISIBLE);

        clanTv.setTextColor(getResources().getColor(R.color.orange));
        clanDivider.setVisibility(View.VISIBLE);
        followTv.setTextColor(getResources().getColor(R.color.main_light_gray));
        followDivider.setVisibility(View.INVISIBLE);

    }

    /**
     * Shows or hides the follow-tab dot from NoticeManager's count at the moment of receipt; any
     * exception is swallowed.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("ACTION_FOLLOW_FEED_RED_DOT".equals(action)) {
                    int follow_feeds = NoticeManager.getNoticeManager().getNewFriendFeeds();
                    if (follow_feeds > 0) {
                        followFeedDotView.setVisibility(View.VISIBLE);
                    } else {
                        followFeedDotView.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {

            }

        }
    };

    /** 获取Feed Type */
    private int getFeed_type() {
        return feed_type;
    }
    /** 变更Feed Type */
    public void setFeed_type(int feed_type) {
        // Public so other code can change the remembered page type; it does not move the pager or
        // recolour the tabs.
        this.feed_type = feed_type;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 底部選項卡改變選項
        if(!hidden){
            try {
                Object object = Config.removeCache("FEED_DELETE");
                if (object != null && object instanceof Integer) {
                    int id = (Integer) object;
                    Feed feed = new Feed();
                    feed.setFeed_id(id);
                    if (getFeed_type() == 101) {
                        hotFeedsAdapter.remove(feed);
                        notifyDataSetChanged();
                    } else if (getFeed_type() == 202) {
                        followFeeds.remove(feed);
                        notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int new_friends_feed = NoticeManager.getNoticeManager().getNewFriendFeeds();
            if (new_friends_feed > 0) {
                if (viewPager.getCurrentItem() != 2) {
                    viewPager.setCurrentItem(2);
                }
            }
        }else{
            ExtraUtil.stopAllExcept("-1");
            if (MyPicasso.getCache() != null) {
                MyPicasso.getCache().clear();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Nothing is refreshed or cropped for a cancelled result.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == 2135) {
            Object obj = Config.removeCache("FEED_DELETE");
            if (obj != null && obj instanceof Integer) {
                int id = (Integer) obj;
                Feed feed = new Feed();
                feed.setFeed_id(id);
                if (getFeed_type() == 101) {
                    hotFeedsAdapter.remove(feed);
                } else {
                    followFeeds.remove(feed);
                }

                notifyDataSetChanged();
            } else {
                obj = Config.removeCache("FEED_CHANGE");
                if (obj != null && obj instanceof Integer) {
                    int id = (Integer) obj;
                    if (getFeed_type() == 101) {
                        baseHandler.obtainMessage(GET_FEED, 0, id).sendToTarget();
                    } else if (getFeed_type() == 202) {
                        baseHandler.obtainMessage(GET_FEED, 0, id).sendToTarget();
                    }
                }
            }
        }/* 裁剪图片 */ else if (requestCode == 100
                || requestCode == 2300
        ) {
            try {

                // The picked file is copied to a path from FileUtils.generateImagePath and the
                // copy is cropped, so the picked original stays untouched.
                String file = data.getStringExtra("FILE");
                try {
                    String new_file = FileUtils.generateImagePath(file);
                    FileUtils.copyFile(file, new_file);
                    startCropImage(new_file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        /* 编辑图片返回 */
        else if (requestCode == 3) {
            String file_path = data.getStringExtra("image-path");
            editImage(file_path);
        }
    }

    /**
     * Refreshes only the follow adapter; hot-list changes call hotFeedsAdapter directly.
     */
    private void notifyDataSetChanged() {
        followFeedsAdapter.notifyDataSetChanged();
    }

    /**
     * BaseAdapter over followFeeds, read live; getItem returns null past the end rather than
     * throwing.
     */
    class Adapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater
                .from(getActivity());

        public Adapter() {
        }

        @Override
        public int getCount() {
            return followFeeds.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= followFeeds.size()) {
                return null;
            } else {
                return followFeeds.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Feed feed = (Feed) getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.feed_detail_item,
                        parent, false);
            }
            // Each row hides the like grid, like group and comment sections of feed_detail_item.
            // The row then binds through FeedItemLinearLayout with baseHandler, so row actions
            // come back as the messages handleMessage dispatches.
            convertView.findViewById(R.id.grid_like).setVisibility(View.GONE);
            convertView.findViewById(R.id.like_group_view).setVisibility(View.GONE);
            convertView.findViewById(R.id.comment_view).setVisibility(View.GONE);
            FeedItemLinearLayout linearLayout = (FeedItemLinearLayout) convertView;
            linearLayout.setShowFollowStatus(false);
            linearLayout.set(feed, baseHandler, feed.getCmt_count(), position);

            // The position is stored under R.id.position so click handlers on the row can find its
            // index.
            convertView.setTag(R.id.position, position);
            return convertView;
        }
    }

    /**
     * Scrolls to the top and refreshes, but only on the clan or follow page and only while that
     * list is not scrolling; on the hot page it does nothing. Any exception is swallowed.
     */
    public void doubleClickRefresh() {
        int type = getFeed_type();
        try {
            if (type == 100) {
                if (!clanListView.isScrolling) {
                    clanListView.setSelection(0);
                    clanListView.pull2RefreshManually();
                }
            } else if (type == 202) {
                if (!followFeedListView.isScrolling) {
                    followFeedListView.setSelection(0);
                    followFeedListView.pull2RefreshManually();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Always three pages. instantiateItem and destroyItem add and remove the same three list
     * instances, so a page's contents and scroll position survive being taken off the pager.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check, because instantiateItem returns the page view itself as the key.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if(position == 0){
                view = clanListView;
            }else if (position == 1) {
                view = hotFeedListView;
            }else{
                view = followFeedListView;
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view;
            if(position == 0){
                view = clanListView;
            } else if (position == 1) {
                view = hotFeedListView;
            }else{
                view = followFeedListView;
            }
            container.removeView(view);
        }

    }

    /**
     * Set by menu clicks just before popWindow.dismiss(); the dismiss override reads it to shorten
     * anim2 and clears it.
     */
    private boolean restAnimation = false;

    /**
     * 下载关注的feed数据
     */
    private class DownloadFeedTask extends AsyncTask<Integer, Void, Result> {
        /**
         * Loads one page of followed users' feeds. direction chooses which completion message ends
         * the header or footer, mCanLoadMore and downloaded are filled on the worker thread, and
         * both are applied in onPostExecute.
         */
        private int direction = UP_DOWN;
        private boolean mCanLoadMore;
        private CommonListView listView;
        private int feedType;

        private ArrayList<Feed> downloaded;

        public DownloadFeedTask(int direction, CommonListView listview, int feed_type) {
            this.direction = direction;
            this.listView = listview;
            this.feedType = feed_type;
        }

        @Override
        protected Result doInBackground(Integer... integers) {
            Result result = new Result();
            try {
                int count = integers[0];
                int cursor = integers[1];
                Feed last = null;
                int uid = Session.getUid();
                ArrayList<Feed> feeds = FeedServer.downloadFollowerFeed(uid, count, cursor);
                // The list the adapter shows changes on the main thread, in onPostExecute.
                downloaded = feeds;
                if (feeds != null && feeds.size() > 0) {
                    // has_next is read from the first returned feed: 1 allows another load-more,
                    // any other value or an empty page stops it.
                    last = feeds.get(0);
                }
                // The page size travels back in the Result so onPostExecute can decide whether to
                // post LOAD_FEEDS.
                result.setResult(feeds.size());

                if (last != null) {
                    mCanLoadMore = (last.getHas_next() == 1) ? true : false;
                } else {
                    mCanLoadMore = false;
                }

            } catch (Exception e) {
                result.setSuccess(false);
                if (e instanceof IOException) {
                    String message_test = mActivity.getString(R.string.net_exception);
                    result.setResult(message_test);
                } else {
                    String message_test = TextViewUtil.getString(mActivity, e.getMessage());
                    result.setResult(message_test);
                }
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            // After a refresh followFeeds holds just the new first page, while a load-more appends
            // to it.
            if (result.isSuccess()) {
                if (isFollowFeedRefresh) {
                    isFollowFeedRefresh = false;
                    followFeeds.clear();
                }
                followFeeds.addAll(downloaded);
                followFeedsAdapter.notifyDataSetChanged();
            }
            // Applied whether or not the download succeeded; when the server call throws,
            // mCanLoadMore keeps its initial false and load-more turns off.
            listView.setAutoLoadMore(mCanLoadMore);
            listView.setCanLoadMore(mCanLoadMore);

            if (feedType == 202) {
                // The new-friend-feed count is reset after any follow load, successful or not.
                NoticeManager.getNoticeManager().setNewFriendFeeds(0);
            }

            if (!result.isSuccess()) {
                if (direction == UP_DOWN) {
                    baseHandler.obtainMessage(UP_REFRESH_COMPLETE, listView).sendToTarget();
                } else {
                    baseHandler.obtainMessage(DOWN_REFRESH_COMPLETE, listView).sendToTarget();
                }
            } else {
                // Example: a refresh that returned 20 feeds posts LOAD_FEEDS with 202 and then
                // UP_REFRESH_COMPLETE, while a load-more that returned 0 posts only
                // DOWN_REFRESH_COMPLETE.
                int load_size = (Integer) result.getResult();
                if (direction == UP_DOWN) {
                    if (load_size > 0) {
                        baseHandler.obtainMessage(LOAD_FEEDS, feedType, feedType, true).sendToTarget();
                    }
                    baseHandler.obtainMessage(UP_REFRESH_COMPLETE, listView).sendToTarget();
                } else {
                    if (load_size > 0) {
                        baseHandler.obtainMessage(LOAD_FEEDS, feedType, feedType, false).sendToTarget();
                    }
                    baseHandler.obtainMessage(DOWN_REFRESH_COMPLETE, listView).sendToTarget();
                }
            }
        }
    }

    /**
     * Request code 3 routes the crop result to onActivityResult, which passes its image-path to
     * editImage.
     */
    private void startCropImage(String file_path) {
        Intent intent = new Intent(getActivity(), CropImageActivity.class);
        intent.putExtra("image-path", file_path);
        startActivityForResult(intent, 3);
    }

    private void editImage(String file) {
        Intent intent = new Intent(getActivity(), EditImageActivity.class);
        intent.putExtra("URI", Uri.fromFile(new File(file)));
        startActivity(intent);
    }

    /**
     * Async Task 异步获取新发的数据或获取下一页数据
     */
    private class ContentTask extends AsyncTask<Integer, Void, List<Feed>> {
        /**
         * Loads one page of hot feeds: type 1 replaces the adapter contents, and type 2 appends
         * after the cursor.
         */
        private int mType = 1;

        public ContentTask(int type) {
            this.mType = type;
        }

        @Override
        protected List<Feed> doInBackground(Integer... params) {
            int count = params[0];
            int cursor = params[1];
            ArrayList<Feed> feeds = null;
            Feed last = null;
            // An exception here is only printed and leaves feeds null, which onPostExecute treats
            // as a failed load.
            try {
                feeds = FeedServer.downloadHotFeed(count, cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (feeds != null && feeds.size() > 0) {
                last = feeds.get(0);
            }
            if (last != null) {
                // isLoading carries "another page exists" from the first returned feed's has_next;
                // an empty or null page sets it false.
                isLoading = (last.getHas_next() == 1) ? true : false;
            } else {
                isLoading = false;
            }
            return feeds;
        }

        @Override
        protected void onPostExecute(List<Feed> result) {
            // A failed load stops both the header and the footer, whichever was showing.
            if (result == null) {
                hotFeedListView.stopRefresh();
                hotFeedListView.stopLoadMore();
            } else if (mType == 1) {// 懒加载时新发的数据
                // A non-null but empty first page still clears the adapter. The header is stopped
                // only after a pull, because the load started in onViewCreated shows none.
                hotFeedsAdapter.clear();
                hotFeedsAdapter.addItemTop(result);
                hotFeedsAdapter.notifyDataSetChanged();
                if (isRefresh) {
                    isRefresh = false;
                    hotFeedListView.stopRefresh();
                }
            } else if (mType == 2) {// 加載下一頁數據
                hotFeedsAdapter.addItemLast(result);
                hotFeedsAdapter.notifyDataSetChanged();

                // Once no next page exists, pull-to-load is turned off for good until the fragment
                // is created again.
                if (!isLoading) {
                    hotFeedListView.setPullLoadEnable(false);
                    hotFeedListView.stopLoadMore();
                }
            }
        }
    }

}
