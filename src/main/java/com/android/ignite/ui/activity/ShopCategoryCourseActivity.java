/*
 * Lists one shop's classes for one category, grouped under day headers in a pinned-header list.
 * initDatas reads the shop id, category id and title from the launching intent, binds the adapter
 * to courseList and fetches up to 200 classes; pull-to-refresh reruns the same query.
 * courseListSort rebuilds the rows in place as headers and courses before the adapter is notified.
 * Tapping a course row opens its detail screen.
 */
package com.android.ignite.ui.activity;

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
import com.android.ignite.adapter.CourseListAdapter;
import com.android.ignite.model.entity.CourseListEntity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.customView.CustomListView;
import com.android.ignite.ui.customView.PinnedHeaderListView;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.log.ErrorLogger;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShopCategoryCourseActivity extends BaseActivity {

    LinearLayout ll_empty;
    PinnedHeaderListView listView;
    private TextView tv_title;

    /**
     * Weekday names from resources, indexed by date4j's getWeekDay minus one, so index 0 is
     * Sunday's entry.
     */
    private String[] week;
    /**
     * Set while a pull-to-refresh request is running so a second refresh is ignored; onFinish
     * clears it and completes the refresh animation.
     */
    boolean isRefresh;
    private int shopId; //门店id
    private int categoryId; //品类ID
    private int totalCount = 200;  //返回最大显示条数
    CourseListAdapter mAdapter;
    /**
     * Passed to the adapter in initDatas and rebuilt in place by courseListSort, followed by
     * notifyDataSetChanged.
     */
    List<CourseListEntity.CourseEntity> courseList = new ArrayList<CourseListEntity.CourseEntity>();
    private Handler mHandler = new Handler();

    /**
     * Rebuilds courseList from the server list. Each course's start is parsed and reformatted to a
     * date-only string. Whenever that day differs from the previous course's day, a header row
     * (itemViewType 1) is inserted first. date2 remembers the last day and date1 its header label,
     * which every course also stores in viewGroupName. For example, two courses on day A and one
     * on day B give five rows: header A, course, course, header B, course. Grouping assumes input
     * ordered by day; a day that reappears later gets a second header.
     */
    final void courseListSort(List<CourseListEntity.CourseEntity> list) {
        ErrorLogger.log("size=" + list.size());
        String date1 = "";
        String date2 = "";
        courseList.clear();
        for (int i = 0; i < list.size(); i++) {
            CourseListEntity.CourseEntity course = list.get(i);
            String timeStart = course.time_from;
            try {
                // A start time that fails to parse is logged, and that course is left out of the
                // list.
                Date time1 = DateUtil.sdf_date.parse(timeStart);
                timeStart = DateUtil.sdf_date.format(time1);
                if (timeStart.equals(date2)) {
                    course.viewGroupName = date1;
                    courseList.add(course);
                    continue;
                }

                //组形成新的list
                CourseListEntity.CourseEntity courseEntity = new CourseListEntity.CourseEntity();
                courseEntity.itemViewType = 1;
                DateTime dt = new DateTime(timeStart);
                int w = dt.getWeekDay() - 1;
                // Today's header reads the localized "today" word plus the weekday in parentheses;
                // other days use the start time formatted with sdf_hhmm followed by the weekday
                // name.
                if (DateUtil.curDateStr().equals(timeStart)) {
                    date1 = this.getString(R.string.today) + "(" + week[w] + ")";
                } else {
                    date1 = DateUtil.sdf_hhmm.format(time1) + " " + week[w];
                }
                courseEntity.viewGroupName = date1;
                courseList.add(courseEntity);
                course.viewGroupName = date1;
                courseList.add(course);
                date2 = timeStart;
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Always requests page 1 with count 200 for this shop and category, so the list holds at most
     * that many classes and the empty onLoadMore adds nothing.
     */
    final void getCourseData() {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("shop_id", shopId);
        map.put("category", categoryId);
        map.put("count", totalCount);
        map.put("page", 1);
        SignedHttpClient.requestGetWithParamsDefault("trade/class/query", map, new JsonResponseHandler() {
            @Override
            public void onFailure(int errorNo) {
                showToast(R.string.data_error);
            }


            @Override
            public void onFinish() {
                super.onFinish();
                cancelDialog();
                // Runs after success or failure, so on a failed request the empty view reflects
                // whatever courseList already held.
                if (courseList.size() == 0) {
                    ll_empty.setVisibility(View.VISIBLE);
                } else {
                    ll_empty.setVisibility(View.GONE);
                }
                if (isRefresh) {
                    isRefresh = false;
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onSuccess(String response) {
                CourseListEntity entity = null;
                try {
                    entity = JsonUtils.fromJson(response, CourseListEntity.class);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    showToast(R.string.data_error);
                }
                if (entity != null) {
                    // Only code 200 with a data list rebuilds the rows; otherwise the server's msg
                    // is shown if present and the current rows stay.
                    if (entity.code == 200 && entity.data != null) {
                        courseListSort(entity.data);
                        mAdapter.notifyDataSetChanged();
                    } else if (!TextUtils.isEmpty(entity.msg)) {
                        showToast(entity.msg);
                    }
                }
            }


        });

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
        mAdapter = new CourseListAdapter(this, courseList);
        listView.setAdapter(mAdapter);
        showLoadingDialog();
        getCourseData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setEvents() {
        findViewById(R.id.cancel).setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position is one past the courseList index, so position 1 is the
                // first row; header rows (itemViewType 1) are ignored, and course rows open the
                // detail screen with their class id.
                if (courseList.size() >= position) {
                    CourseListEntity.CourseEntity entity = courseList.get(position - 1);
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
                if (!isRefresh) {
                    isRefresh = true;
                    getCourseData();
                }
            }

            @Override
            public void onLoadMore() {

            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops and no refresh is running, a fresh title header view is
                // inflated and installed as the pinned header, then the list is redrawn.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isRefresh) {
                    View headerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.adapter_shop_category_title_item, listView, false);
                    listView.setPinnedHeaderView(headerView);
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
    protected void setLayout() {
        setContentView(R.layout.layout_shop_category_course);
    }
}
