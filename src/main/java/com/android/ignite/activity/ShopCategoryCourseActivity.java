/*
 * Shows the courses of one shop category as a list grouped by date, with a header that stays
 * pinned at the top while scrolling. initDatas reads the shop, category and title from the intent,
 * binds the adapter to the shared courseList and starts the first request. getCourseData asks the
 * server for page 1 of courses. A successful reply goes through courseListSort, which rebuilds
 * courseList in place with a header entry before each new date, and then the adapter is notified.
 * onFinish closes the dialog, shows or hides the empty layout and ends a pull-to-refresh, and
 * isRefresh stops a second refresh from starting while one is running.
 */
package com.android.ignite.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.ShopCategoryCourseAdapter;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.course.activity.CourseDetailActivity;
import com.android.ignite.customView.CustomListView;
import com.android.ignite.customView.PinnedHeaderListView;
import com.android.ignite.entity.CourseListEntity;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.log.LogManager;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 名称：ShopCategoryCourseActivity
 * 描述：分类课程查询
 */
public class ShopCategoryCourseActivity extends BaseActivity {
    /**
     * Read from the intent in initDatas and sent as shop_id and category; both default to 0 when
     * the extra is missing.
     */
    private int shopId, categoryId;
    private TextView tv_title;
    PinnedHeaderListView listView;
    LinearLayout ll_empty;
    /**
     * True from onRefresh until onFinish of that request; it blocks a second refresh and skips the
     * pinned header reset on idle scroll.
     */
    private boolean isRefresh;

    private ShopCategoryCourseAdapter mAdapter;
    /**
     * Sent as count with page fixed to 1, and no later page is ever requested, so one request has
     * to cover the whole category.
     */
    private int totalCount = 200;
    /**
     * Shared by reference with mAdapter, so courseListSort must clear and refill this same list
     * rather than replace it.
     */
    private List<CourseListEntity.CourseEntity> courseList = new ArrayList<CourseListEntity.CourseEntity>();
    private Handler mHandler = new Handler();
    /**
     * Day names indexed by weekday minus one in courseListSort.
     */
    private String[] week;

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_shop_category_course);
    }

    @Override
    protected void findViews() {
        tv_title = (TextView) findView(R.id.tv_title);
        listView = (PinnedHeaderListView) findView(R.id.listView);
        ll_empty = (LinearLayout) findView(R.id.ll_empty);
    }

    @Override
    protected void initDatas() {
        shopId = getIntent().getIntExtra("shopid", 0);
        categoryId = getIntent().getIntExtra("categoryid", 0);
        tv_title.setText(getIntent().getStringExtra("title"));

        week = getResources().getStringArray(R.array.week_array);

        // The adapter keeps courseList itself, so later changes only need notifyDataSetChanged.
        mAdapter = new ShopCategoryCourseAdapter(this, courseList);
        listView.setAdapter(mAdapter);
        // Closed by cancelDialog in the request's onFinish.
        showLoadingDialog();
        getCourseData();
    }

    @Override
    protected void setEvents() {
        findViewById(R.id.cancel).setOnClickListener(this);

        // item点击量查看课程详细
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one more than the courseList index, so entry position -
                // 1 is used; position 3 opens courseList.get(2).
                if (courseList.size() >= position) {
                    CourseListEntity.CourseEntity entity = courseList.get(position -1);
                    // itemViewType 1 marks a date group header
                    if (entity.itemViewType != 1) {
                        Intent intent = new Intent(getBaseContext(), CourseDetailActivity.class);
                        intent.putExtra("ID", entity.course_class_id);
                        startActivity(intent);
                    }
                }
            }
        });

        listView.setCustomListViewListener(new CustomListView.ICustomListViewListener() {
            @Override
            public void onRefresh() {
                // Ignores pulls while a refresh request is still in flight.
                if (!isRefresh) {
                    isRefresh = true;
                    getCourseData();
                }
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once scrolling stops and no refresh is running, a fresh pinned header view is
                // inflated and the list is redrawn.
                if (scrollState == SCROLL_STATE_IDLE && !isRefresh){
                    listView.setPinnedHeaderView(LayoutInflater.from(getBaseContext()).inflate(R.layout.adapter_shop_category_title_item, listView, false));
                    listView.invalidate();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 调用服务器接口获取数据
     */
    private void getCourseData() {
        // Always requests the first page with totalCount items for this shop and category.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("shop_id", shopId);
        params.put("category", categoryId);
        params.put("count", totalCount);
        params.put("page", 1);

        MyAsyncHttpClient.get("trade/class/query", params, new BaseAHRHandler() {

            @Override
            public void onSuccess(String data) {
                // Stays null if parsing throws, so after the toast nothing else happens.
                CourseListEntity response = null;
                try {
                    response = JsonUtil.fromJson(data, CourseListEntity.class);
                } catch (Exception e) {
                    LogManager.LogShow(e);
                    showToast(R.string.data_error);
                }

                if (response != null) {
                    // Only code 200 with a non-null data list replaces the content; otherwise the
                    // server message is shown if it is not empty.
                    if (response.code == 200 && response.data != null) {
                        courseListSort(response.data);
                        mAdapter.notifyDataSetChanged();
                    } else if(!TextUtils.isEmpty(response.msg)) {
                        showToast(response.msg);
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                showToast(R.string.data_error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Shows the empty layout when courseList ends up with no entries, including when
                // the request failed on first load.
                cancelDialog();
                if (courseList.size() == 0) {
                    ll_empty.setVisibility(View.VISIBLE);
                } else {
                    ll_empty.setVisibility(View.GONE);
                }

                // Resets the flag before onRefreshComplete so a new pull can start a request.
                if (isRefresh) {
                    isRefresh = false;
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 将获取的数据按日期分组，并插入分组标题
     * @param list
     */
    private void courseListSort(List<CourseListEntity.CourseEntity> list) {

        LogManager.LogShow("size="+list.size());
        String  currentTime = "";
        // The list is rebuilt from scratch each time, which keeps a refresh from duplicating
        // entries.
        courseList.clear();
        String title = "";
        // A header is added whenever an item's date differs from the previous item's date, so the
        // input is expected in date order; dates A, A, B give header A, item, item, header B,
        // item, five entries in all.
        for (int i = 0; i < list.size(); i++) {
            CourseListEntity.CourseEntity entity = list.get(i);
            String time = entity.time_from;
            try {
                // Parsing and formatting with the same date format turns time_from into a
                // date-only string to compare; a value that fails to parse goes to the catch and
                // only that item is left out.
                Date itemDate = DateUtil.sdf_date.parse(time);
                String itemTime = DateUtil.sdf_date.format(itemDate);

                if (itemTime.equals(currentTime)) {
                    entity.viewGroupName = title;
                    courseList.add(entity);
                } else {
                    // Header entry with itemViewType 1, which the click handler skips.
                    CourseListEntity.CourseEntity tmp = new CourseListEntity.CourseEntity();
                    tmp.itemViewType = 1;
                    DateTime dateAndTime = new DateTime(itemTime);
                    // date4j numbers weekdays 1 for Sunday to 7 for Saturday, so subtracting one
                    // gives an index from 0 to 6 into week.
                    int week_index = dateAndTime.getWeekDay().intValue() - 1;
                    // A date equal to today gets the today label with the day name in brackets;
                    // any other date uses sdf_hhmm plus the day name.
                    if (DateUtil.curDateStr().equals(itemTime)) {
                        title = getString(R.string.today) + "(" + week[week_index] + ")";
                    } else {
                        title = DateUtil.sdf_hhmm.format(itemDate) + " " + week[week_index];
                    }
                    tmp.viewGroupName = title;
                    currentTime = itemTime;
                    courseList.add(tmp);

                    // Each course also carries its group's title so the pinned header can show it.
                    entity.viewGroupName = title;
                    courseList.add(entity);
                }
            } catch (Exception e) {
                LogManager.LogShow(e);
            }
        }
    }
}
