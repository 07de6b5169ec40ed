/*
 * Builds the hot feed screen: a scrolling list of feeds under a header that holds an auto-looping
 * image slider and a horizontal row of suggested tags. The slider, the tags and the feeds come
 * from three separate requests, and each fills its own adapter when its response arrives. Feeds
 * are loaded by ContentTask on a background thread: type 1 replaces the whole list (first load and
 * pull-to-refresh) and type 2 appends the next page, using the cursor of the last feed shown. The
 * flags isLoading, isAddRecommend and isRefresh are shared between the scroll listener, the
 * refresh handler and the task, and they decide whether another page may load, whether a
 * recommended-users placeholder is inserted and when the refresh spinner stops.
 */
package com.android.ignite.ui.fragment.feed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import cn.iwgang.familiarrecyclerview.FamiliarRecyclerViewOnScrollListener;

import com.android.ignite.R;
import com.android.ignite.adapter.BaseRecyclerAdapter;
import com.android.ignite.adapter.FeedAdapter;
import com.android.ignite.adapter.SuggestTagAdapter;
import com.android.ignite.api.feed.FeedService;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.entity.HotIndexSliderEntity;
import com.android.ignite.model.entity.SuggestTagEntity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.TagDetailActivity;
import com.android.ignite.ui.activity.TagListActivity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.activity.course.CourseListActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.feed.RecommendUsersListActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.activity.profile.WebViewActivity;
import com.android.ignite.ui.fragment.AggressiveBaseFragment;
import com.android.ignite.ui.view.loopviewpager.AutoLoopViewPager;
import com.android.ignite.ui.view.loopviewpager.CirclePageIndicator;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.base.android.lib.net.NetworkUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 热门频道
 */

public class HotFeedFragment extends AggressiveBaseFragment implements  SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mRefresh;
    FamiliarRecyclerView mRecycler;
    FeedAdapter mRecyAdapter;

    private RecyclerView header_horizon_recy;
    View  mFooterLoadMoreView,headerLoopView;
    ProgressBar mPbLoadMoreProgressBar;
    TextView mTvLoadMoreText;
    /**
     * Gate for load-more: cleared just before a page request so repeated bottom-scroll events
     * start only one request, then reset in the task from the first returned feed's has_next flag.
     */
    boolean isLoading = true;
    /**
     * True for first load and refresh, false once the user pages down; while true, the task
     * inserts a null entry that the list treats as the recommended-users row.
     */
    boolean isAddRecommend = true;
    private View mHeaderView;
    /**
     * Marks a pending type-1 load that started from initDatas or onRefresh, so its result stops
     * the spinner, restores pager focus and attaches the load-more footer once.
     */
    private boolean isRefresh;
    int startPos = 0;
    //tag
    SuggestTagAdapter adapter;
    List<SuggestTagEntity.DataEntity> datas;
    //轮播
    GalleryPagerAdapter galleryAdapter;
    AutoLoopViewPager pager;
    CirclePageIndicator indicator;
    List<Feed> list;
    /**
     * Slider entries, kept index-aligned with imgUrl because both are filled in the same loop, so
     * a page position can be used to look up the entry to open.
     */
    List<HotIndexSliderEntity.HotSliderEntity.IndexImageSliderEntity> mHotSliderData;


    @Override
    public int setLayout() {
        return R.layout.fragment_hot_feed;
    }

    @Override
    public void findViews() {
        // Header and footer are inflated with no parent because the recycler attaches them itself
        // through addHeaderView and addFooterView.
        mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.hot_feed_header, null);
        mFooterLoadMoreView = getActivity().getLayoutInflater().inflate(R.layout.pull_to_refresh_load_more, null);
        mRefresh = (SwipeRefreshLayout) findView(R.id.familiar_refresh);
        mRecycler = (FamiliarRecyclerView) findView(R.id.familiar_recycler);
        mPbLoadMoreProgressBar = (ProgressBar) mFooterLoadMoreView.findViewById(R.id.pull_to_refresh_progress);
        mTvLoadMoreText = (TextView) mFooterLoadMoreView.findViewById(R.id.load_more);

        //轮播
        headerLoopView = mHeaderView.findViewById(R.id.headerLoopView);
        pager = (AutoLoopViewPager) mHeaderView.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) mHeaderView.findViewById(R.id.indicator);



        mRecycler.addHeaderView(mHeaderView);
        mRecycler.setHasFixedSize(true);
        mRecycler.setItemAnimator(null);  //防止闪动
    }


    /**
     * Image URLs for the slider pages, shared by getHotIndexSlider, which fills it, and
     * GalleryPagerAdapter, which reads and clears it.
     */
    ArrayList<String> imgUrl;

    //获取轮播
    public void getHotIndexSlider(){
        final HashMap<String, Object> params = new HashMap<>();
        params.put("os", "android");
        params.put("city", UserSession.getCityId());
        params.put("position_code", "index_image_slider");
        // A new list is created on every call, so a refresh drops the old entries before the new
        // response is added.
        mHotSliderData = new ArrayList<>();

        SignedHttpClient.requestGetWithParamsDefault("suggest/list", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String response) {
                HotIndexSliderEntity result = gson.fromJson(response, HotIndexSliderEntity.class);
                if (result != null && result.data != null) {
                    headerLoopView.setVisibility(View.VISIBLE);
                    mHotSliderData.addAll(result.data.index_image_slider);
                    url_maps = new HashMap<Integer, String>();
                    String url = null;
                    int w = Config.getScreenWidth();
                    // Slider images are requested at a 16:7 aspect ratio of the screen width; for
                    // example, width 1080 gives 1080 * 7 / 16 = 472 with integer division.
                    int h = w * 7 / 16;
                    for (int i = 0; i < mHotSliderData.size(); i++) {
                        url = mHotSliderData.get(i).image;
                        url = ApiUrls.getCoverImageUrl(url, w, h);
                        imgUrl.add(url);
                    }

                }else {
                    // With no data the whole slider area is hidden rather than left as an empty
                    // pager.
                    headerLoopView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] throwable, Throwable error) {
                super.onFailure(statusCode, headers, throwable, error);
                Log.i("code",""+statusCode);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The adapter is attached and the indicator rebound in onFinish, so this runs
                // after both success and failure; after a failure the pager shows whatever imgUrl
                // holds, which is empty after a refresh.
                pager.setAdapter(galleryAdapter);
                indicator.setViewPager(pager);
                indicator.setPadding(5, 5, 10, 5);
                pager.getAdapter().notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
                indicator.notifyDataSetChanged();
            }
        });
    }

    //获取推荐tag
    public void getSuggestTag(){
        datas = new ArrayList<>();
        SignedHttpClient.requestGet("suggest/tags", new JsonResponseHandler() {
            @Override
            public void onSuccess(String response) {
                SuggestTagEntity entity = gson.fromJson(response,SuggestTagEntity.class);
                // Adds to the list only when data is non-empty, so an empty response leaves the
                // tag row as it was, which after a refresh is already cleared.
                if (entity.data != null && entity.data.size() != 0) {
                    datas.addAll(entity.data);
                    adapter.addItems(datas);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initDatas() {
        //标签
        TextView titleTv = (TextView) mHeaderView.findViewById(R.id.titleTv);
        titleTv.setText("热门标签");

        // imgUrl and galleryAdapter must exist before getHotIndexSlider runs, because its
        // callbacks fill the list and attach the adapter.
        imgUrl= new ArrayList<>();
        galleryAdapter = new GalleryPagerAdapter();
        isRefresh = true;
        getHotIndexSlider();  //获取热门轮播


        // Offline, no feed request is made and the tag header is hidden; onRefresh shows it again
        // once the network is back.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            AddItemToContainer(15, 0, 1);
            mRecycler.addHeaderView(mHeaderView);
            mRecycler.setHasFixedSize(true);
            mRecycler.setItemAnimator(null);  //防止闪动
        } else {
            titleTv.setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.allLayout).setVisibility(View.GONE);
            showToast(R.string.net_exception);
        }
        mRefresh.setColorSchemeResources(R.color.orange, R.color.name_blue, R.color.green);


        //推荐标签
        getSuggestTag();
        header_horizon_recy = (RecyclerView) mHeaderView.findViewById(R.id.id_recyclerview_horizontal);
        adapter = new SuggestTagAdapter(header_horizon_recy, datas, R.layout.adapter_tribe_horizontal_item);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SuggestTagEntity.DataEntity item = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), TagDetailActivity.class);
                intent.putExtra(TagDetailActivity.TITLE, item.tag);
                getActivity().startActivity(intent);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        header_horizon_recy.setLayoutManager(layoutManager);
        header_horizon_recy.setAdapter(adapter);


        //动态
        mRecyAdapter = new FeedAdapter(getActivity());
        mRecycler.setAdapter(mRecyAdapter);

    }

    HashMap<Integer,String> url_maps;
    @Override
    public void onResume() {
        super.onResume();
        // The slider turns a page every 4000 ms only while the fragment is resumed; onPause stops
        // it.
        pager.startAutoScroll(4000);
    }

    @Override
    public void onPause() {
        super.onPause();
        pager.stopAutoScroll();
    }

    public class GalleryPagerAdapter extends PagerAdapter {

        /**
         * Only clears the URL list; the slider entries are replaced on the next getHotIndexSlider
         * call.
         */
        public  void clear(){
            imgUrl.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imgUrl.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object view) {
            // Each page's key object is the ImageView itself, as returned by instantiateItem, so
            // identity comparison is enough.
            return arg0 == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            /**
             * Set the image data to the image view when instantiated
             */
            ImageView item = new ImageView(getActivity());
            // When there are no URLs, no view is added and null is returned for the page.
            if (imgUrl.size() == 0 || imgUrl == null) return null;
            MyPicasso.getInstance(getActivity()).load(imgUrl.get(position)).into(item);
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            item.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Looks the entry up by page position, which works because mHotSliderData and
                    // imgUrl share indices.
                    HotIndexSliderEntity.HotSliderEntity.IndexImageSliderEntity ad = mHotSliderData.get(position);
                    doAd(ad);
                }
            });

            return item;
        }

    }

    /**
     * Opens the screen named by a slider entry's type, with data holding an id, a URL or a query
     * string. The intent starts aimed at FragmentMainActivity with CLEAR_TOP and from=notify, so a
     * type matching no branch reopens the main activity.
     */
    final void doAd(HotIndexSliderEntity.HotSliderEntity.IndexImageSliderEntity ad) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FragmentMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", "notify");
        String type = ad.type;
        String data = ad.data;
        // A slider URL that needs login opens the login screen instead when no user is stored, and
        // nothing else starts.
        if ("url".endsWith(type)) {
            //需要登录
            if (ad.login_status == 1 && UserSession.getUser() == null) {
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                return;
            }
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("URL", ad.data);
            intent.putExtra("Authorization", ad.login_status == 1);
            intent.putExtra("LOAD_WEB_TITLE", true);
        } else if ("class".endsWith(type)) {
            intent.setClass(getActivity(), CourseDetailActivity.class);
            // For these id-based types, data must be plain integer text; Integer.parseInt throws
            // NumberFormatException otherwise.
            intent.putExtra("ID", Integer.parseInt(data));
        } else if ("shop".endsWith(type)) {
            intent.setClass(getActivity(), ShopDetailActivity.class);
            intent.putExtra("ID", Integer.parseInt(data));
        } else if ("feed".endsWith(type)) {
            intent.setClass(getActivity(), FeedDetailListActivity.class);
            intent.putExtra("FEED_ID", Integer.parseInt(data));
        } else if ("user".endsWith(type)) {
            intent.setClass(getActivity(), FollowProfileActivity.class);
            intent.putExtra("U_ID", Integer.parseInt(data));
        } else if ("class_query".endsWith(type)) {
            intent.setClass(getActivity(), CourseListActivity.class);
            // Appends the city and, when a GPS fix exists, the coordinates to the query; for
            // example "cat=2" becomes "cat=2&city_id=<city>&lng=<x>&lat=<y>".
            if (!data.contains("city_id")) {
                data += "&city_id=" + UserSession.getCityId();
            }
            GPSInfo gps = UserSession.getGpsInfo();
            if (gps != null) {
                data += "&lng=" + gps.getLongitude() + "&lat=" + gps.getLatitude();
            }
            intent.putExtra("query_param", data);
        } else if ("chat".endsWith(type)) {
            // Builds a new intent, so the CLEAR_TOP flag and the from extra set above are dropped;
            // tab index 3 is passed to the main activity.
            intent = new Intent(getActivity(), FragmentMainActivity.class);
            intent.putExtra("MAIN_TAB_INDEX", 3);
        }else if("clan_feed".endsWith(type)){
            intent.setClass(getActivity(), PostDetailActivity.class);
            intent.putExtra("ID", Integer.parseInt(data));
        }else if("tag".equals(type)){
            intent.setClass(getActivity(),TagDetailActivity.class);
            // Unlike the other branches, the tag id goes under the key tagId and the entry's text
            // becomes the title.
            intent.putExtra("tagId",Integer.parseInt(data));
            intent.putExtra(TagDetailActivity.TITLE,ad.text);
        }
        startActivity(intent);
    }


    @Override
    public void setEvents() {
        mRefresh.setOnRefreshListener(this);
        mHeaderView.findViewById(R.id.allLayout).setOnClickListener(this);

        mRecycler.addOnScrollListener(new FamiliarRecyclerViewOnScrollListener(mRecycler.getLayoutManager()) {
            @Override
            public void onScrolledToBottom() {
                //加载更多
                isAddRecommend = false;
                mPbLoadMoreProgressBar.setVisibility(View.VISIBLE);
                mTvLoadMoreText.setText("正在加载数据...");
                int cursor = 0;

                // Takes the cursor from the last feed shown, stepping back one when the last entry
                // is the null placeholder. For example, with 3 feeds the list is [f0, f1, f2,
                // null], the count is 4, index 3 is null, so the cursor comes from f2. An empty
                // adapter keeps cursor 0.
                if (mRecyAdapter.getItemCount() > 0) {
                    int lastPos = mRecyAdapter.getItemCount() - 1;
                    if (mRecyAdapter.getFeed(lastPos) == null) {
                        lastPos--;
                    }
                    if (lastPos >= 0) {
                        cursor = mRecyAdapter.getFeed(lastPos).getFeed().getCursor();
                    }
                }
                //是否加载数据
                if (isLoading) {
                    isLoading = false;
                    // The footer is attached before the request and removed in onPostExecute when
                    // no further page remains or the request fails.
                    mRecycler.addFooterView(mFooterLoadMoreView);
                    AddItemToContainer(15, cursor, 2);
                }
            }

            @Override
            public void onScrolledToTop() {
            }
        });

        mRecycler.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                //点击item跳转
                Feed feed = mRecyAdapter.getFeed(position);
                // A null entry is the recommended-users placeholder inserted by ContentTask.
                if (feed == null) {
                    getActivity().startActivity(new Intent(getActivity(), RecommendUsersListActivity.class));
                } else {
                    // Feed types 1 and 2 open the feed detail, and type 11 opens the post detail;
                    // any other type does nothing on click.
                    if (feed.getType() == 1 || feed.getType() == 2) {
                        Intent intent = new Intent(getActivity(), FeedDetailListActivity.class);
                        intent.putExtra("FEED_ID", feed.getFeed_id());
                        intent.putExtra("isJump", true);
                        getActivity().startActivity(intent);
                    } else if (feed.getType() == 11) {
                        Intent intent2 = new Intent(getActivity(), PostDetailActivity.class);
                        intent2.putExtra("ID", feed.getFeed_id());
                        getActivity().startActivity(intent2);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allLayout:
                startActivity(new Intent(getActivity(), TagListActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            mHeaderView.findViewById(R.id.allLayout).setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.titleTv).setVisibility(View.VISIBLE);
            isAddRecommend = true;
            // The pager stays unfocusable while the type-1 reload runs, and onPostExecute makes it
            // focusable again once that result arrives.
            pager.setFocusable(false);
            AddItemToContainer(15, 0, 1);
            // Both header adapters are cleared before their requests restart, so the old tags and
            // slider pages disappear until the new responses fill them.
            adapter.clear();
            galleryAdapter.clear();
            getSuggestTag(); // 刷新推荐列表
            getHotIndexSlider(); //刷新热门轮播

        } else {
            showToast(R.string.net_exception);
            // Without network there is no task to stop the spinner, so it is stopped here.
            mRefresh.setRefreshing(false);
        }
    }

    /**
     * Loads one batch of feeds off the main thread; the arguments are the page value and the
     * cursor, and mType chooses whether onPostExecute replaces the list (1) or appends to it (2).
     */
    private class ContentTask extends AsyncTask<Integer, Void, List<Feed>> {

        private int mType = 1;

        public ContentTask(int type) {
            mType = type;
        }

        @Override
        protected List<Feed> doInBackground(Integer... strings) {
            List<Feed> result = null;

            // Any exception leaves result null, which onPostExecute handles by stopping the
            // spinner and removing the footer.
            try {
                result = FeedService.getFeedList(strings[0], strings[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Feed feed = null;
            // has_next is read from the first feed of the batch; an empty or failed batch sets
            // isLoading to false, so no further pages are requested.
            if (result != null && result.size() > 0) {
                feed = result.get(0);
            }

            if (isAddRecommend) {
                if (result != null) {
                    startPos = result.size() - 1;
                    // placeholder for the recommended-users item
                    result.add(Math.min(3, result.size()), null);
                }
            }

            if (feed != null) {
                isLoading = feed.getHas_next() == 1;
            } else {
                isLoading = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<Feed> result) {
            if (result == null) {
                mRefresh.setRefreshing(false);
                mRecycler.removeFooterView(mFooterLoadMoreView);
            } else if (mType == 1) {
                // Type 1 replaces the list, so a refresh never keeps feeds from an earlier page.
                mRecyAdapter.clear();
                mRecyAdapter.addFeedsAndRefresh(result);

                if (isRefresh) {
                    isRefresh = false;
                    mRefresh.setRefreshing(false);
                    pager.setFocusable(true);
                    mRecycler.addFooterView(mFooterLoadMoreView);
                }
            } else if (mType == 2) {
                mPbLoadMoreProgressBar.setVisibility(View.GONE);
                mTvLoadMoreText.setText("松开加载更多");
                mRecyAdapter.addFeeds(result);
                // The inserted range starts at the new count minus the batch size; for example, 20
                // items after adding 5 notifies positions 15 to 19.
                mRecyAdapter.notifyItemRangeInserted(mRecyAdapter.getItemCount() - result.size(), result.size());
                if (!isLoading) {
                    mRecycler.removeFooterView(mFooterLoadMoreView);
                }
            }
        }
    }

    /**
     * Uses the thread pool executor where available, so feed tasks do not wait in the single
     * serial queue that AsyncTask.execute uses on newer platforms.
     */
    final void AddItemToContainer(int page, int id, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ContentTask(type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, page, id);
        } else {
            new ContentTask(type).execute(page, id);
        }
    }
    public void scrollToTop() {
        // The recycler is set only after findViews, so a call before that does nothing.
        if (mRecycler != null) {
            mRecycler.scrollToPosition(0);
        }
    }
}
