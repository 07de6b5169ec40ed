/*
 * Lists the user's favorite shops from "trade/shop/fav_shops" in a CommonListView, with
 * pull-to-refresh and load-more. Paging uses a cursor that moves in steps of 20. initListDatas
 * puts cursor and count into the shared map and lets only one request run at a time through
 * isLoading. The response handler compares against the cursor captured when the request was sent.
 * onResume reloads from cursor 0, and tapping a row opens ShopDetailActivity with that shop's id.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.BaseActivity;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.model.entity.FavShopEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCollectActivity extends BaseActivity {
    ArrayList<FavShopEntity.FavShopDetail> mDatas;
    HashMap<String, Object> map;
    private CommonListView lv_collect_list;
    private boolean isLoading;
    private View emptyLayout;
    private MultiItemAdapter mAdapter;
    private boolean isRefresh;
    /**
     * Offset of the page to request: 0 for the first page, then 20, 40 and so on.
     */
    private int cursor = 0;


    public MyCollectActivity() {
        // The list is created here so the adapter can later wrap this same object.
        mDatas = new ArrayList<>();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_my_collect);
    }

    @Override
    protected void findViews() {
        lv_collect_list = (CommonListView) findView(R.id.collect_list);
        TextView tv = (TextView) findView(R.id.setting_title);
        tv.setText(getResources().getText(R.string.my_collect));
        emptyLayout = findView(R.id.emptyLayout);
    }

    @Override
    protected void setEvents() {
        findView(R.id.cancel).setOnClickListener(this);
        lv_collect_list.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets the cursor and sets the flag. If a load is already running,
                // initListDatas skips, and onFinish starts the refresh afterwards.
                cursor = 0;
                isRefresh = true;
                initListDatas();
            }
        });
        lv_collect_list.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    // Advances by the page size only when idle. For example, cursor 20 becomes 40.
                    cursor = cursor + 20;
                    initListDatas();
                }
            }
        });

        lv_collect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (mDatas.size() > 0 && position <= mDatas.size()) {
                    Intent intent = new Intent(MyCollectActivity.this, ShopDetailActivity.class);
                    // Rows are read at position - 1, so a tap on position 3 with three shops opens
                    // index 2. The id string must parse as an int.
                    intent.putExtra("ID", Integer.parseInt(mDatas.get(position - 1).id));
                    startActivity(intent);

                }
            }
        });
    }

    @Override
    protected void initDatas() {
        // The map must exist before onResume calls initListDatas. The dialog opened here is closed
        // in onFinish.
        map = new HashMap<>();
        showLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cursor = 0;
        initListDatas();
    }

    private void initListDatas() {
        if (!isLoading) {
            // Set before the request and cleared only in onFinish, so overlapping refresh or
            // load-more calls are dropped.
            isLoading = true;
            map.put("cursor", cursor);
            map.put("count", 20);
            getShopListData();
        }
    }

    public void getShopListData() {
        // Captured because cursor can change while the request is in flight, through a refresh or
        // a failure rollback.
        final int requestCursor = cursor;
        MyAsyncHttpClient.get("trade/shop/fav_shops", map, new BaseAHRHandler() {
            @Override
            public void onSuccess(String data) {
                FavShopEntity fe = gson.fromJson(data, FavShopEntity.class);
                if (fe.data != null && fe.data.data != null) {
                    // A cursor-0 response replaces the list, and any later page is appended.
                    if (requestCursor == 0) {
                        mDatas.clear();
                    }
                    mDatas.addAll(fe.data.data);
                    if (mDatas.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // has_next 0 turns off both manual and automatic load-more, and any other
                        // value turns them back on.
                        if (fe.data.has_next == 0) {
                            lv_collect_list.setCanLoadMore(false);
                            lv_collect_list.setAutoLoadMore(false);
                        } else {
                            lv_collect_list.setCanLoadMore(true);
                            lv_collect_list.setAutoLoadMore(true);
                        }
                        emptyLayout.setVisibility(View.GONE);
                        if (mAdapter == null) {
                            // The adapter is created on the first non-empty response and wraps
                            // mDatas, so later pages only need notifyDataSetChanged.
                            mAdapter = new MultiItemAdapter<FavShopEntity.FavShopDetail>(baseAct, R.layout.collect_item, mDatas) {
                                @Override
                                protected void convert(AdapterHelper helper, FavShopEntity.FavShopDetail item) {
                                    helper.setText(R.id.fav_shop_name, item.shop_name);
                                    helper.setText(R.id.fav_shop_address, item.address);
                                }
                            };
                            lv_collect_list.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onException(String data) {
                super.onException(data);
                // Rolls back a failed load-more only if no newer change has moved the cursor. If
                // the load at 40 fails, the cursor returns to 20, so the next load-more asks for
                // 40 again.
                if (requestCursor > 0 && cursor == requestCursor) cursor = requestCursor - 20;
                lv_collect_list.setAutoLoadMore(false);
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                if (requestCursor > 0 && cursor == requestCursor) cursor = requestCursor - 20;
                lv_collect_list.setAutoLoadMore(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                cancelDialog();
                isLoading = false;
                // A refresh requested during a load-more has been skipped, so the load-more is
                // closed and the refresh request starts now with cursor 0. Otherwise either the
                // refresh or the load-more indicator is ended.
                if (isRefresh && requestCursor != 0) {
                    lv_collect_list.onLoadMoreComplete();
                    initListDatas();
                } else if (isRefresh) {
                    isRefresh = false;
                    lv_collect_list.onRefreshComplete();
                } else {
                    lv_collect_list.onLoadMoreComplete();
                }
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
}
