/*
 * Searches shops in the user's city by keyword and returns the chosen shop to the caller. Typing
 * only updates the stored keyword and the clear button. Pressing Enter starts a new search,
 * pull-to-refresh reloads page 1 and reaching the list end loads the next page, all through
 * getSearchData, which pages 15 shops at a time. searchId tags each search so callbacks from an
 * earlier one are ignored, isLoading blocks overlapping requests, and curPage rolls back when a
 * page fails.
 */
package com.android.ignite.ui.activity;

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
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.model.entity.ShopQueryResponseEntity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.KeyboardUtils;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.util.HashMap;
import java.util.List;

public class ShopSearchActivity extends BaseActivity {
    EditText searchEt;
    CommonListView listView;
    View delete;
    View emptyLayout;
    String keywords;
    int curPage = 1;
    ShopSearchAdapter adapter;
    boolean isRefresh;
    boolean isLoading;
    /**
     * Incremented for every new Enter-key search; each request captures its value, and its
     * callbacks return early when it no longer matches, so a slow reply for an old keyword cannot
     * touch the list, page or flags.
     */
    int searchId;
    /**
     * Base query parameters set in setLayout: the session's city id and a page size of 15;
     * getSearchData overwrites page and keyword on each call.
     */
    private HashMap<String, Object> map = null;
    public static final int REQUEST_CODE = 352;

    /**
     * Does nothing while a request is loading. The page and searchId are captured before the call,
     * so failure handling and stale checks use this request's values rather than later ones.
     */
    final void getSearchData() {
        if (!isLoading) {
            isLoading = true;
            final int id = searchId;
            final int page = curPage;
            map.put("page", curPage);
            map.put("keyword", keywords);
            SignedHttpClient.requestGetWithParamsDefault("trade/shop/query", map, new JsonResponseHandler() {
                @Override
                public void onException(String msg) {
                    super.onException(msg);
                    if (id != searchId) {
                        return;
                    }
                    // On an error the page counter is rolled back and auto load-more is turned
                    // off.
                    restorePage(page);
                    listView.setAutoLoadMore(false);
                }

                @Override
                public void onFailure(int errorNo) {
                    super.onFailure(errorNo);
                    if (id != searchId) {
                        return;
                    }
                    restorePage(page);
                    listView.setAutoLoadMore(false);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (id != searchId) {
                        return;
                    }
                    cancelDialog();
                    // Loading is cleared and the dialog closed only for the current search; a
                    // stale request's finish leaves both to the newer request.
                    isLoading = false;
                    if (isRefresh) {
                        isRefresh = false;
                        listView.onRefreshComplete();
                    } else {
                        listView.onLoadMoreComplete();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (id == searchId) {
                        isLoading = true;
                    }
                }

                @Override
                public void onSuccess(String response) {
                    if (id != searchId) {
                        return;
                    }
                    ShopQueryResponseEntity entity = gson.fromJson(response, ShopQueryResponseEntity.class);
                    // An empty first page shows the empty view; an empty later page falls into the
                    // else branch with nothing to add. Fewer than 15 results marks the last page,
                    // which stops load-more and, past page 1, shows a no-more-data toast; a full
                    // page of 15 keeps load-more on.
                    if (entity.data.size() <= 0 && curPage == 1) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        // A refresh clears the old rows only once new data has arrived, so a
                        // failed refresh keeps the previous results.
                        if (isRefresh) {
                            adapter.clear();
                        }
                        if (entity.data.size() < 15) {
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
                        adapter.addAll(entity.data);
                        if (curPage == 1) {
                            listView.setSelection(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Rolls back a failed load-more, but only for pages above 1 and only if curPage still equals
     * the failed page. For example, page 3 failing with curPage 3 sets it to 2, so the next
     * load-more asks for page 3 again; page 1 is never lowered.
     */
    private void restorePage(int page) {
        if (page > 1 && curPage == page) {
            curPage = page - 1;
        }
    }


    @Override
    protected void findViews() {
        searchEt = (EditText) findViewById(R.id.searchEt);
        listView = (CommonListView) findViewById(R.id.listView);
        delete = findViewById(R.id.delete);
        emptyLayout = findViewById(R.id.emptyLayout);

        listView.setCanRefresh(true);
        adapter = new ShopSearchAdapter(baseAct, R.layout.adapter_shop_search_item, null);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete:
                searchEt.setText("");
                break;
            case R.id.cancel:
                baseAct.finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(searchEt, baseAct);
    }

    @Override
    protected void setEvents() {
        findViewById(R.id.cancel).setOnClickListener(this);
        delete.setOnClickListener(this);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only records the trimmed keyword and toggles the clear button; no request is
                // sent until Enter is pressed.
                String keywords = searchEt.getText().toString().trim();
                ShopSearchActivity.this.keywords = keywords;
                if (!TextUtils.isEmpty(keywords)) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    //处理事件
                    if (TextUtils.isEmpty(keywords)) {
                        showCenterToast("请输入搜索关键字");
                    } else {
                        KeyboardUtils.hideKeyboard(searchEt, baseAct);
                        // A new search bumps searchId to orphan any running request and clears
                        // isLoading so getSearchData is not blocked by it; curPage returns to 1
                        // and the old rows are cleared.
                        searchId++;
                        isLoading = false;
                        curPage = 1;
                        adapter.clear();
                        showProgressDialog("正在努力搜索...");
                        getSearchData();
                    }
                }

                // Returning false leaves the key event unconsumed, so the text field still handles
                // it.
                return false;
            }
        });

        listView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads page 1 of the current keyword; because isRefresh is set,
                // onSuccess replaces the rows.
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
                // curPage advances before the request, and restorePage undoes the advance if that
                // page fails.
                if (!isLoading) {
                    curPage++;
                    getSearchData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The launching intent is reused as the result: it carries the tapped row's shop,
                // read at position - 1, under DATA with RESULT_OK before the screen closes.
                ShopQueryResponseEntity.ShopQueryEntity entity = adapter.getItem(position - 1);
                Intent intent = getIntent();
                intent.putExtra("DATA", entity.shop);
                baseAct.setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_search_shop);
        this.map = new HashMap<String, Object>();
        this.map.put("city_id", UserSession.getCityId());
        this.map.put("count", 15);
    }

    class ShopSearchAdapter extends MultiItemAdapter<ShopQueryResponseEntity.ShopQueryEntity> {

        public ShopSearchAdapter(Context context, int layoutResId, List<ShopQueryResponseEntity.ShopQueryEntity> data) {
            super(context, layoutResId, data);
        }


        @Override
        protected void convert(AdapterHelper helper, ShopQueryResponseEntity.ShopQueryEntity entity) {
            helper.setText(R.id.nameTv, entity.shop.shop_name);
            helper.setText(R.id.addressTv, entity.shop.address);
        }

    }

}
