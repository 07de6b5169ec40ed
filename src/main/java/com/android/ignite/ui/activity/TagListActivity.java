/*
 * Shows every topic tag as a paged, pull-to-refresh list, each row holding a grid of up to six of
 * the tag's feeds. initDatas starts the first page request and installs the row adapter. setEvents
 * wires refresh to reload page 1 and load-more to request the next page. getTagListData's callback
 * fills the adapter: it clears on page 1 and appends otherwise. It also ends whichever refresh or
 * load-more animation is running, using the isRefresh flag. Tapping a grid cell opens the feed or
 * post detail screen by its type, and tapping a tag title opens that tag's detail screen.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.TagGridAdapter;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.model.entity.TagAllEntity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.ui.customView.SixGridView;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.util.HashMap;

/**
 * 显示所有的话题标签的活动
 */
public class TagListActivity extends BaseActivity {
    //	每页加载的标签数
    int limit_num = 15;
    //	当前页数
    int page;
    //	锁Flag
    boolean isLoading;
    /**
     * Set only by pull-to-refresh so onFinish knows to end the refresh animation instead of the
     * load-more one.
     */
    boolean isRefresh;
    //	显示标签的集合
    CommonListView mTagCommonListView;
    //	标签列表的适配器
    MultiItemAdapter mAdapter;
    /**
     * Reassigned on every row bind, so it holds only the adapter of the most recently bound row.
     */
    TagGridAdapter mTagAdapter;
    int gridHeight;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_tag_list);
    }

    @Override
    protected void findViews() {
        findView(R.id.cancel).setOnClickListener(this);
        mTagCommonListView = (CommonListView) findView(R.id.list);
        // Height used for a full two-row grid; for example, a 1080 px wide screen gives 720, and a
        // single row gets half of that, 360.
        gridHeight = DensityUtils.getScreenWidth(baseAct) * 2 / 3;
    }

    @Override
    protected void initDatas() {
        ((TextView) findView(R.id.setting_title)).setText("全部标签");
        showProgressDialog("");
        mTagCommonListView.setCanRefresh(true);

        // isLoading blocks a repeated first-page request; onFinish clears it.
        if (!isLoading) {
            isLoading = true;
            page = 1;
            // The request is sent before mAdapter is assigned; its callbacks use mAdapter only
            // when the response comes back.
            getTagListData();
            mAdapter = new MultiItemAdapter<TagAllEntity.TagData>(this,
                    R.layout.tag_list_item) {
                @Override
                protected void convert(AdapterHelper helper,
                                        final TagAllEntity.TagData data) {
                    helper.setText(R.id.title, "#" + data.tag);
                    final SixGridView gridView = (SixGridView) helper
                            .getView(R.id.grid_view);

                    final ViewGroup.LayoutParams params = gridView
                            .getLayoutParams();

                    mTagAdapter = new TagGridAdapter(TagListActivity.this,
                            data.feeds);

                    // 4 to 6 feeds get the full two-row height and 1 to 3 feeds get one row. Any
                    // other count, including an empty list, gets height 0.
                    if (data.feeds.size() > 3 && data.feeds.size() <= 6) {
                        params.height = gridHeight;
                        gridView.setLayoutParams(params);
                    } else if (data.feeds.size() > 0 && data.feeds.size() <= 3) {
                        params.height = gridHeight / 2;
                        gridView.setLayoutParams(params);
                    } else {
                        params.height = 0;
                        gridView.setLayoutParams(params);
                    }
                    gridView.setAdapter(mTagAdapter);
                    gridView.setOnItemClickListener(new SixGridView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {

                            // The feed type and id arrive as strings and are parsed here. Types 1
                            // and 2 open FeedDetailListActivity, 11 opens PostDetailActivity, and
                            // any other type does nothing.
                            int type = Integer
                                    .parseInt(data.feeds.get(position).type);
                            switch (type) {
                                case 1:
                                case 2:
                                    Intent feedIntent = new Intent(context,
                                            FeedDetailListActivity.class);
                                    feedIntent
                                            .putExtra(
                                                    "FEED_ID",
                                                    Integer.parseInt(data.feeds
                                                            .get(position).id));
                                    feedIntent.putExtra("isJump",
                                            true);
                                    context.startActivity(feedIntent);
                                    break;
                                case 11:
                                    Intent postIntent = new Intent(context,
                                            PostDetailActivity.class);
                                    postIntent
                                            .putExtra(
                                                    "ID",
                                                    Integer.parseInt(data.feeds
                                                            .get(position).id));
                                    context.startActivity(postIntent);
                                    break;
                            }
                        }
                    });

                    // Opens TagDetailActivity, passing the tag text without the "#" prefix shown
                    // in the title.
                    helper.setOnClickListener(R.id.title,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(
                                            TagListActivity.this,
                                            TagDetailActivity.class);
                                    intent.putExtra(TagDetailActivity.TITLE,
                                            data.tag);
                                    startActivity(intent);
                                }
                            });

                }
            };
            mTagCommonListView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void setEvents() {
        mTagCommonListView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            public void onRefresh() {
                // Resets to page 1 so onSuccess clears the old rows before adding the fresh ones.
                page = 1;
                isRefresh = true;
                getTagListData();
            }

        });
        mTagCommonListView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // The page is advanced before the request, so a failed load still leaves page
                // pointing at the page that failed.
                page++;
                getTagListData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * 获取标签
     */
    final void getTagListData() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("page", page);
        paramsMap.put("limit", limit_num);
        SignedHttpClient.requestGetWithParamsDefault("feed/tag/list", paramsMap, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                // After a failure auto load-more is turned off, so scrolling to the end does not
                // repeatedly retry.
                mTagCommonListView.setAutoLoadMore(false);
                cancelDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                cancelDialog();
                isLoading = false;
                mAdapter.notifyDataSetChanged();
                // Only one of the two completions is called: refresh when isRefresh was set,
                // otherwise load-more, which also covers the first load.
                if (isRefresh) {
                    isRefresh = false;
                    mTagCommonListView.onRefreshComplete();
                } else {
                    mTagCommonListView.onLoadMoreComplete();
                }
            }

            @Override
            public void onSuccess(String response) {
                TagAllEntity mTagAllEntity = gson.fromJson(response, TagAllEntity.class);
                if (mTagAllEntity.data != null && mTagAllEntity.data.size() != 0) {
                    // A null or empty data list skips this whole block, so the existing rows and
                    // load-more flags stay as they were.
                    if (page == 1) {
                        mAdapter.clear();
                    }
                    mAdapter.addAll(mTagAllEntity.data);
                    // A short page means no more tags; for example, 9 results against a limit of
                    // 15 turn load-more off, while exactly 15 keep it on.
                    if (mTagAllEntity.data.size() < limit_num) {
                        mTagCommonListView.setCanLoadMore(false);
                        mTagCommonListView.setAutoLoadMore(false);
                    } else {
                        mTagCommonListView.setCanLoadMore(true);
                        mTagCommonListView.setAutoLoadMore(true);
                    }
                }
            }
        });
    }
}
