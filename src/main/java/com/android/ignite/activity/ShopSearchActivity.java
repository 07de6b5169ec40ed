/*
 * Searches shops in the current city by keyword and returns the chosen shop to the caller as the
 * activity result. Pressing Enter resets the paging state, increments searchId and calls
 * getSearchData, which sends the shared query map with the current page and keyword.
 * Pull-to-refresh reloads page 1, and load-more asks for the next page. Each request keeps the
 * searchId it started with, so replies from an older search are dropped. isLoading is set from the
 * start of a request until its onFinish and blocks overlapping requests, and failed later pages
 * roll curPage back so they can be retried.
 */
package com.android.ignite.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.ignite.R;
import com.android.ignite.adapter.quickadapter.BaseAdapterHelper;
import com.android.ignite.adapter.quickadapter.QuickAdapter;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.customView.CommonListView;
import com.android.ignite.entity.ShopQueryResponseEntity;
import com.android.ignite.util.KeyBoardUtils;
import com.android.ignite.util.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  Description: 店家搜索
 */
public class ShopSearchActivity extends BaseActivity  {
    private EditText searchEt;
    private View delete;
    private CommonListView listView;
    private View emptyLayout;
    /**
     * Created on the first reply that has data; later replies only notify it.
     */
    private ShopSearchAdapter adapter;
    /**
     * 查询参数
     */
    private HashMap<String, Object> map = null;
    /**
     * 当前页码
     */
    private int curPage = 1;
    /**
     * Blocks a second request until onFinish of the current search clears it; starting a new
     * search sets it back to false directly.
     */
    private boolean isLoading;
    /**
     * Incremented for each new search; every request captures the value, and callbacks whose
     * captured value differs leave state alone.
     */
    private int searchId;

    /**
     * Set by pull-to-refresh so the next successful reply replaces the list instead of appending
     * to it.
     */
    private boolean isRefresh;

    //搜索关键字
    private String keywords;

    /**
     * Shared with the adapter, so it is cleared and appended to in place.
     */
    private ArrayList<ShopQueryResponseEntity.ShopQueryEntity> list;

    public static final int REQUEST_CODE = 0x160;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_search_shop);
        list = new ArrayList<ShopQueryResponseEntity.ShopQueryEntity>();

        map = new HashMap<String, Object>();
        // The city is read once when the screen is created, so all searches on this screen use
        // that city.
        map.put("city_id", Session.getCity_id());
        // Page size 20, the same number onSuccess uses to detect the last page.
        map.put("count", 20);
    }

    @Override
    protected void findViews() {
        searchEt = (EditText) findViewById(R.id.searchEt);
        listView = (CommonListView) findViewById(R.id.listView);
        delete = findViewById(R.id.delete);
        emptyLayout = findViewById(R.id.emptyLayout);

        listView.setCanRefresh(true);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void setEvents() {
        findViewById(R.id.cancel).setOnClickListener(this);
        delete.setOnClickListener(this);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String msg = searchEt.getText().toString().trim();
                // Keeps the trimmed text for the next search, and the clear button is shown only
                // while it is not empty.
                keywords = msg;
                if (!TextUtils.isEmpty(msg)) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter with an empty keyword only shows a prompt; otherwise the keyboard is
                // closed and the search starts over from page 1 with an empty list.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (TextUtils.isEmpty(keywords)) {
                        showCenterToast("请输入搜索关键字");
                    } else {
                        KeyBoardUtils.closeKeybord(searchEt, baseAct);
                        // Makes any request still in flight stale, which is why isLoading can be
                        // reset here: the old request's onFinish returns early without touching
                        // it.
                        searchId++;
                        isLoading = false;
                        curPage = 1;
                        list.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        showProgressDialog("正在努力搜索...");
                        getSearchData();
                    }
                }

                // Returning false leaves the key event unconsumed.
                return false;
            }
        });

        listView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 with isRefresh set makes onSuccess clear the old rows before adding the
                // new ones.
                isRefresh = true;
                curPage = 1;
                listView.setCanLoadMore(true);
                listView.setCanRefresh(true);
                getSearchData();
            }
        });

        listView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    // The page is advanced before the request; the failure handlers step it back.
                    curPage++;
                    getSearchData();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The clicked position is one more than the list index; the chosen shop goes back
                // in the launching intent with RESULT_OK.
                if (pos - 1 < list.size()) {
                    ShopQueryResponseEntity.ShopQueryEntity entity = list.get(pos - 1);
                    Intent intent = getIntent();
                    intent.putExtra("DATA", entity.shop);
                    baseAct.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void getSearchData() {
        if (!isLoading) {
            isLoading = true;
            // Captured so callbacks can tell whether this request still belongs to the latest
            // search.
            final int id = searchId;
            map.put("page", curPage);
            map.put("keyword", keywords);

            MyAsyncHttpClient.get("trade/shop/query", map, new BaseAHRHandler() {

                @Override
                public void onSuccess(String data) {
                    // A reply from an earlier search is dropped.
                    if (id != searchId) {
                        return;
                    }
                    ShopQueryResponseEntity entity = gson.fromJson(data, ShopQueryResponseEntity.class);
                    // An empty first page shows the empty layout and leaves the list and adapter
                    // unchanged; an empty later page goes on to the last-page branch.
                    if (entity.data.size() <= 0 && curPage == 1) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        if (isRefresh) {
                            list.clear();
                        }
                        // Fewer than 20 rows means no further page, so load-more is turned off;
                        // page 3 returning 7 rows turns it off and shows the no-more-data toast,
                        // which page 1 skips.
                        if (entity.data.size() < 20) {
                            listView.setCanLoadMore(false);
                            listView.setCanRefresh(true);
                            if (curPage > 1) {
                                showToast(R.string.no_more_data);
                            }
                        } else {
                            listView.setCanLoadMore(true);
                            listView.setAutoLoadMore(true);
                            listView.setCanRefresh(true);
                        }
                        list.addAll(entity.data);
                        if (adapter == null) {
                            adapter = new ShopSearchAdapter(baseAct, R.layout.adapter_shop_search_item, list);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // A new first page scrolls back to the top.
                        if (curPage == 1) {
                            listView.setSelection(0);
                        }
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    isLoading = true;
                }

                @Override
                public void onExcepton(String data) {
                    super.onExcepton(data);
                    listView.setAutoLoadMore(false);
                    // Only the current search beyond page 1 steps back, so a failed page 3 sets
                    // curPage to 2 and the next load-more asks for 3 again.
                    if (id == searchId && curPage > 1) {
                        curPage--;
                    }
                }

                @Override
                public void onFailure(int code) {
                    super.onFailure(code);
                    listView.setAutoLoadMore(false);
                    if (id == searchId && curPage > 1) {
                        curPage--;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // A stale request leaves the dialog, isLoading and list animations to the
                    // newer search.
                    if (id != searchId) {
                        return;
                    }
                    cancelDialog();
                    isLoading = false;
                    // Ends whichever animation started this request, refresh or load-more.
                    if (isRefresh) {
                        isRefresh = false;
                        listView.onRefreshComplete();
                    } else {
                        listView.onLoadMoreComplete();
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground.
        KeyBoardUtils.closeKeybord(searchEt, baseAct);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                searchEt.setText("");
                break;
            case R.id.cancel:
                baseAct.finish();
                break;
        }
    }


    /**
     * Binds each row to the name and address of the result's shop.
     */
    class ShopSearchAdapter extends QuickAdapter<ShopQueryResponseEntity.ShopQueryEntity> {

        public ShopSearchAdapter(Context context, int layoutResId, List<ShopQueryResponseEntity.ShopQueryEntity> data) {
            super(context, layoutResId, data);

        }

        @Override
        protected void convert(BaseAdapterHelper helper, ShopQueryResponseEntity.ShopQueryEntity item) {

            helper.setText(R.id.nameTv, item.shop.shop_name);
            helper.setText(R.id.addressTv, item.shop.address);

        }
    }

}
