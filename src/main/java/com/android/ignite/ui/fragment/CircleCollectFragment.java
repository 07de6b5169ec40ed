/*
 * Shows the user's collected feeds in a pull-to-refresh list backed by a cursor-paged endpoint.
 * initDatas starts the first page load. The refresh listener reloads from cursor 0, and the
 * load-more listener passes the id of the last adapter row as the next cursor. Each response is
 * parsed into listData in onSuccess, and onFinish then merges that page into the adapter and
 * resets the loading flags. A long press asks for confirmation and removes the collect on the
 * server, then from the adapter. A tap opens a detail screen chosen by the feed type.
 */
package com.android.ignite.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.ignite.R;
import com.android.ignite.adapter.CircleCollectAdapter;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.entity.CircleCollectEntity;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CircleCollectFragment extends AggressiveBaseFragment {
    CircleCollectAdapter collectAdapter;
    CommonListView commonListView;
    View emptyView;
    /**
     * Set before the first load and cleared in onFinish; only initDatas checks it.
     */
    boolean isLoading;
    /**
     * True while a pull-to-refresh request is pending; it decides whether onFinish ends the
     * refresh indicator or the load-more indicator.
     */
    boolean isRefresh;
    /**
     * Holds the page parsed most recently in onSuccess until onFinish hands it to the adapter.
     */
    List<CircleCollectEntity.DataEntity.FeedsEntity> listData;

    /**
     * Only the positive button sends the destroy request with this feed_id. The row leaves the
     * adapter only after the server reports success, so a failed request keeps it in the list.
     */
    final void deleteCollectCircle(final CircleCollectEntity.DataEntity.FeedsEntity feedsEntity) {
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(mActivity, CustomAlertDialog.DialogStyle.ALERT);
        String yes = getStr(R.string.yes);
        String no = getStr(R.string.no);
        String title = getStr(R.string.alert_title);
        String msg = getStr(R.string.confirm_delete);
        customAlertDialog.setMessage(msg)
                .setCustomTitle(title)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final HashMap<String, Object> params = new HashMap<>();
                        params.put("feed_id", feedsEntity.feed_id);
                        SignedHttpClient.requestPost("feed/collect/destroy", params, new JsonResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                collectAdapter.removeItem(feedsEntity);
                            }
                        });
                    }
                }).setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    /**
     * @param id   cursor to load from, 0 for the first page
     * @param type 1 to refresh the head of the list, 2 to append more items
     */
    final void getCollectData(final int id, final int type) {
        // Reset first, so that if onSuccess does not replace it, onFinish adds an empty page
        // rather than the previous page again.
        listData = new ArrayList<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("cursor", id);
        params.put("count", 15);

        SignedHttpClient.requestGetWithParamsDefault("feed/collect/my", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String response) {
                CircleCollectEntity model = gson.fromJson(response, CircleCollectEntity.class);
                // A cursor of 0 means a fresh first page, so the old rows are cleared here before
                // onFinish adds the new ones.
                if (id == 0) {
                    collectAdapter.clear();
                }
                listData = model.data.feeds;

                // A has_next of 1 turns load-more on; any other value turns it off, which stops
                // further onLoadMore requests.
                if (model.data.has_next == 1) {
                    commonListView.setCanLoadMore(true);
                    commonListView.setAutoLoadMore(true);
                } else {
                    commonListView.setCanLoadMore(false);
                    commonListView.setAutoLoadMore(false);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Type 1 puts the page at the head of the list and type 2 appends it; with the
                // clear for cursor 0 above, a refresh rebuilds the list from the new page. Any
                // other type adds nothing.
                if (type == 1) {
                    collectAdapter.addItemsToHead(listData);
                    // The empty view shows only when the list has no items.
                    if (collectAdapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else if (type == 2) {
                    collectAdapter.addItems(listData);
                    collectAdapter.notifyDataSetChanged();
                }
                isLoading = false;
                // isRefresh picks which indicator to stop. After a pull it ends the refresh;
                // otherwise it ends the load-more footer, and this includes the first load from
                // initDatas, which never sets isRefresh.
                if (isRefresh) {
                    isRefresh = false;
                    commonListView.onRefreshComplete();
                } else {
                    commonListView.onLoadMoreComplete();
                }

            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                // Only auto load-more is switched off on failure; can-load-more keeps whatever
                // value the last successful page set.
                commonListView.setAutoLoadMore(false);
            }
        });
    }

    @Override
    public void findViews() {
        commonListView = (CommonListView) findView(R.id.list);
        emptyView = findView(R.id.emptyLayout);

    }

    @Override
    public void initDatas() {
        listData = new ArrayList<>();
        collectAdapter = new CircleCollectAdapter(getActivity(), listData);
        // isLoading is false on first creation, so the first page is requested as a head load from
        // cursor 0. If the view is created again while that load is pending, no second request
        // starts.
        if (!isLoading) {
            isLoading = true;
            getCollectData(0, 1);
            commonListView.setAdapter(collectAdapter);
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setEvents() {
        commonListView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                getCollectData(0, 1);
            }
        });
        commonListView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next cursor is the numeric id of the last adapter row. For example, if the
                // last row's id is "120", the request asks for cursor 120 with type 2, so the new
                // items are appended.
                int count = collectAdapter.getCount();
                CircleCollectEntity.DataEntity.FeedsEntity entity = (CircleCollectEntity.DataEntity.FeedsEntity) collectAdapter.getItem(count - 1);
                int cursor = Integer.parseInt(entity.id);
                getCollectData(cursor, 2);
            }
        });

        commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted down by one because list position 0 is not taken as
                // an adapter row; tapping list position 1 reads adapter item 0.
                CircleCollectEntity.DataEntity.FeedsEntity entity = (CircleCollectEntity.DataEntity.FeedsEntity) collectAdapter.getItem(position - 1);
                Intent intent = new Intent();
                int type = Integer.parseInt(entity.feed.type);
                // Feed types 1 and 2 both open the feed detail with FEED_ID, while type 11 opens
                // the post detail with ID; both extras take the parsed feed_id.
                if (type == 1) {
                    intent.setClass(getActivity(), FeedDetailListActivity.class);
                    intent.putExtra("FEED_ID", Integer.parseInt(entity.feed_id));
                } else if (type == 2) {
                    intent.setClass(getActivity(), FeedDetailListActivity.class);
                    intent.putExtra("FEED_ID", Integer.parseInt(entity.feed_id));
                } else if (type == 11) {
                    intent.setClass(getActivity(), PostDetailActivity.class);
                    intent.putExtra("ID", Integer.parseInt(entity.feed_id));
                }
                startActivity(intent);
            }
        });

        commonListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The entity comes from the row view's tag, not from the adapter position.
                // Returning true consumes the long press, so no item click follows it.
                CircleCollectEntity.DataEntity.FeedsEntity feedsEntity = (CircleCollectEntity.DataEntity.FeedsEntity) view.getTag(R.id.data);
                deleteCollectCircle(feedsEntity);
                return true;
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.cirlce_fragment;
    }
}
