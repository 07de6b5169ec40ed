/*
 * Shows one coach's classes from 30 days ago to 30 days ahead. They are fetched 20 per page from
 * trade/class/query and appended to courseList, which the CourseListAdapter displays. onCreateView
 * resets the paging state and requests page 1, and each click on the footer requests the next
 * page. Each successful reply decides whether the footer stays (a full page) or goes (a short or
 * empty page), and the first page holding an ended class gets a title row inserted before that
 * class. onFinish hides the spinner and shows the empty view when nothing has loaded; it skips
 * these once onDestroyView has nulled progressBar.
 */
package com.android.ignite.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.CourseListAdapter;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.CourseListEntity;
import com.android.ignite.model.entity.CourseListEntity.CourseEntity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 教练主页的“TA的课程”：教练前后30天内的课程，已结束的课程排在一个标题行之后，每页20条，点底部加载更多
 */
public class CoachClassFragment extends BaseFragment {

    /**
     * 每页的课程数
     */
    static final int PAGE_COUNT = 20;

    /**
     * Read back from the arguments in onCreateView, so a fragment recreated through the
     * no-argument constructor still knows its coach.
     */
    User user;
    ListView courseListView;
    View emptyView;
    View progressBar;
    /**
     * Added to the list only once a full page arrives, and removed when a page comes back short or
     * empty.
     */
    TextView footerView;
    CourseListAdapter adapter;
    /**
     * The list the adapter was built with. Replies are appended to it, and it is cleared only in
     * onCreateView.
     */
    ArrayList<CourseEntity> courseList = new ArrayList<CourseEntity>();
    /**
     * One-based page number, sent as "page"; incremented before each footer request.
     */
    int curPage = 1;
    /**
     * 已插入“已结束”标题行
     */
    boolean isAddCourseEndFlag;

    public CoachClassFragment() {
    }

    /**
     * Stores the user in the arguments Bundle, which Fragment keeps across recreation.
     */
    public CoachClassFragment(User user) {
        this.user = user;
        Bundle args = new Bundle();
        args.putSerializable(User.USER, user);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user = (User) getArguments().getSerializable(User.USER);
        View contentView = inflater.inflate(R.layout.fragment_coach_class, container, false);
        courseListView = (ListView) contentView.findViewById(R.id.list);
        emptyView = contentView.findViewById(R.id.emptyLayout);
        progressBar = contentView.findViewById(R.id.progressBar);
        // Inflated with the list as parent for its layout params, but attached later by onSuccess.
        footerView = (TextView) inflater.inflate(R.layout.coach_class_footer, courseListView, false);
        footerView.setOnClickListener(this);
        adapter = new CourseListAdapter(getActivity(), courseList);
        courseListView.setAdapter(adapter);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's own adapter, whose positions include the footer;
                // the footer's item is not a CourseEntity, so it is skipped.
                Object item = parent.getAdapter().getItem(position);
                // 标题行不可点，底部“加载更多”不是课程
                if (item instanceof CourseEntity) {
                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                    intent.putExtra("ID", ((CourseEntity) item).course_class_id);
                    startActivity(intent);
                }
            }
        });
        // onCreateView runs again whenever the view is recreated while the fields survive, so
        // without this reset a second visit would append page 1 after the old rows.
        curPage = 1;
        courseList.clear();
        isAddCourseEndFlag = false;
        getCourseData();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v == footerView) {
            footerView.setText(R.string.loading_more);
            curPage++;
            getCourseData();
        }
    }

    private void getCourseData() {
        // The window is computed fresh for each request: if today is day D, date is D−30 and
        // date_end is D+30, since 60 days are added to the already shifted date.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        String date = dayFormat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 60);
        String dateEnd = dayFormat.format(calendar.getTime());

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("coach_uid", user.getUid());
        params.put("date", date);
        params.put("date_end", dateEnd);
        // The position is read from the session on every request and sent with it.
        GPSInfo gps = UserSession.getGpsInfo();
        params.put("lat", gps.getLatitude());
        params.put("lng", gps.getLongitude());
        params.put("count", PAGE_COUNT);
        params.put("page", curPage);
        SignedHttpClient.requestGetWithParamsDefault("trade/class/query", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String response) {
                CourseListEntity entity = JsonUtils.fromJson(response, CourseListEntity.class);
                // An empty or unparseable reply means no more pages. From page 2 on the footer is
                // removed; on page 1 it was never added.
                if (entity == null || entity.data == null || entity.data.size() == 0) {
                    if (curPage > 1) {
                        courseListView.removeFooterView(footerView);
                    }
                    return;
                }
                ArrayList<CourseEntity> tempList = entity.data;
                // A page of exactly 20 adds the footer if it is absent; a page of 13 removes it,
                // since a short page is taken as the last.
                if (tempList.size() < PAGE_COUNT) {
                    courseListView.removeFooterView(footerView);
                } else if (courseListView.getFooterViewsCount() == 0) {
                    courseListView.addFooterView(footerView);
                }
                // 在第一个已结束的课程前插入一个标题行
                if (!isAddCourseEndFlag) {
                    // Only this page's classes are checked, and once a title row has been inserted
                    // on any page, later pages are no longer scanned, so there is at most one.
                    long currentTime = System.currentTimeMillis();
                    for (int i = 0; i < tempList.size(); i++) {
                        if (isExpire(tempList.get(i).time_to, currentTime)) {
                            CourseEntity divider = new CourseEntity();
                            divider.itemViewType = 1;
                            divider.viewGroupName = getStr(R.string.course_ended);
                            // Inserting at i moves the ended class to i+1 so the title row comes
                            // just before it; the break ends the loop right after changing the
                            // list.
                            tempList.add(i, divider);
                            isAddCourseEndFlag = true;
                            break;
                        }
                    }
                }
                courseList.addAll(tempList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // progressBar is null only after onDestroyView, so the view updates below are
                // skipped once the view is gone.
                if (progressBar == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Resets the "loading more" text after every request, whether it succeeded or not.
                footerView.setText(R.string.click_load_more);
                emptyView.setVisibility(courseList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 解析不了的时间当作没结束
     */
    private boolean isExpire(String time, long currentTime) {
        // A null or badly formatted time makes parse throw; it is then treated as not ended, so
        // such a class never triggers the title row.
        try {
            Date expireDate = DateUtil.sdf.parse(time);
            return expireDate.getTime() < currentTime;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Serves as the marker onFinish checks to tell that the views are gone.
        progressBar = null;
    }
}
