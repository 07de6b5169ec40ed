/*
 * Shows one hashtag with its title, a row of related tags and the tag's feeds in a two-column
 * staggered grid, loaded PAGE_COUNT at a time from feed/tag/detail. Paging state lives in page,
 * isLoading and hasMore: the scroll listener asks for the next page only when the last fetch has
 * ended and more are expected. Related tags are drawn only from the page-1 response, and tapping
 * one opens another instance of this activity for that tag.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.TagDetailAdapter;
import com.android.ignite.model.entity.TagDetailEntity;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 话题标签详情：标签名、相关标签和该标签下的动态（两列瀑布流，滑到底部加载下一页）
 * <p>
 * Extra {@link #TITLE}: the tag, without "#".
 */
public class TagDetailActivity extends BaseActivity {

    public static final String TITLE = "TITLE";

    /**
     * 每页加载的动态数
     */
    static final int PAGE_COUNT = 20;

    String tag;
    /**
     * One-based page number sent with each request; the page-1 response also supplies the related
     * tags.
     */
    int page = 1;
    boolean isLoading;
    /**
     * Becomes false when a response lacks data or brings fewer than PAGE_COUNT feeds, and is never
     * set true again, so paging stops for the life of the activity.
     */
    boolean hasMore = true;

    TextView titleView;
    LinearLayout relatedLayout;
    View relatedScroll;
    View emptyView;
    RecyclerView recyclerView;
    TagDetailAdapter adapter;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_tag_detail);
    }

    @Override
    protected void findViews() {
        titleView = findView(R.id.setting_title);
        relatedLayout = findView(R.id.related_tags);
        relatedScroll = findView(R.id.related_scroll);
        emptyView = findView(R.id.emptyLayout);
        recyclerView = findView(R.id.list);
    }

    @Override
    protected void setEvents() {
        findView(R.id.cancel).setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // dy > 0 limits this to downward scrolls, and canScrollVertically(1) being false means
            // the bottom is reached. isLoading keeps repeated scroll events from sending several
            // requests.
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // 滑到底部时加载下一页
                if (dy > 0 && !view.canScrollVertically(1) && hasMore && !isLoading) {
                    page++;
                    getTagData();
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        // A missing extra becomes an empty tag, so the title shows just # and the request sends an
        // empty tag.
        tag = getIntent().getStringExtra(TITLE);
        if (tag == null) {
            tag = "";
        }
        titleView.setText("#" + tag);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new TagDetailAdapter(recyclerView, new ArrayList<TagDetailEntity.DataEntity.FeedsEntity>(),
                R.layout.adapter_tag_detail_item);
        recyclerView.setAdapter(adapter);
        // The loading dialog is shown only for the first request, though onFinish cancels it after
        // every request.
        showLoadingDialog();
        getTagData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            finish();
        }
    }

    /**
     * 获取标签详情和它的动态
     */
    final void getTagData() {
        isLoading = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tag", tag);
        params.put("page", page);
        params.put("count", PAGE_COUNT);
        SignedHttpClient.requestGetWithParamsDefault("feed/tag/detail", params, new JsonResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                cancelDialog();
                isLoading = false;
                // The empty view follows the total item count, so a later page that fails leaves
                // earlier feeds showing.
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                TagDetailEntity entity = gson.fromJson(response, TagDetailEntity.class);
                // A response without data stops paging but keeps the current items.
                if (entity == null || entity.data == null) {
                    hasMore = false;
                    return;
                }
                if (page == 1) {
                    showRelatedTags(entity.data);
                }
                // A short page means no more feeds. With PAGE_COUNT 20, a page of 13 sets hasMore
                // false, while exactly 20 allows one more request that may come back empty.
                if (entity.data.feeds == null || entity.data.feeds.size() < PAGE_COUNT) {
                    hasMore = false;
                }
                if (entity.data.feeds != null) {
                    adapter.appendItems(entity.data.feeds);
                }
            }
        });
    }

    /**
     * 相关标签，点击打开那个标签的详情
     */
    private void showRelatedTags(TagDetailEntity.DataEntity data) {
        // Old tag views are removed first, so a repeated page-1 response does not duplicate them.
        relatedLayout.removeAllViews();
        if (data.related_tags == null || data.related_tags.size() == 0) {
            relatedScroll.setVisibility(View.GONE);
            return;
        }
        relatedScroll.setVisibility(View.VISIBLE);
        for (TagDetailEntity.DataEntity.RelatTagEntity related : data.related_tags) {
            // Blank tags are skipped; if all of them are blank, the scroll row stays visible but
            // empty.
            if (TextUtils.isEmpty(related.tag)) {
                continue;
            }
            final String relatedTag = related.tag;
            TextView tagView = (TextView) getLayoutInflater().inflate(R.layout.tag_detail_related_item,
                    relatedLayout, false);
            tagView.setText("#" + relatedTag);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap stacks a new TagDetailActivity, so Back returns to the previous
                    // tag.
                    Intent intent = new Intent(baseAct, TagDetailActivity.class);
                    intent.putExtra(TITLE, relatedTag);
                    startActivity(intent);
                }
            });
            relatedLayout.addView(tagView);
        }
    }
}
