/*
 * Handles an incoming link by splitting the part after the last "?" into key/value pairs and
 * opening the screen named by the "act" parameter, then finishing. An empty link, an empty query,
 * a pair without "=" or a missing act makes it finish without opening anything. For course_list,
 * the remaining parameters, plus a default city and the GPS position when known, go to
 * CourseListActivity as one query string. For class, shop, feed, user and post, the numeric id
 * goes to the matching detail screen. Any other act opens SplashActivity. All the work runs in
 * setLayout; the other hooks are empty.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.ignite.R;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.activity.course.CourseListActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.BaseActivity;

import java.util.HashMap;

public class JumpActivity extends BaseActivity {

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_jump);
        // Null or empty when the activity was started without a data URI.
        String gotourl = getIntent().getDataString();
        if (TextUtils.isEmpty(gotourl)) {
            finish();
            return;
        }
        // lastIndexOf gives -1 when there is no "?", so the +1 makes the whole link the query
        // string.
        String param = gotourl.substring(gotourl.lastIndexOf("?") + 1);
        if (TextUtils.isEmpty(param)) {
            finish();
            return;
        }
        // split drops trailing empty strings, so a query such as "&&" yields an empty array.
        String[] p = param.split("&");
        if (p.length == 0) {
            finish();
            return;
        } else {
            String[] pa;
            HashMap<String, String> paras = new HashMap<String, String>();
            for (int i = 0; i < p.length; i++) {
                // Only the first two parts are kept, so "a=b=c" maps a to b, while "a=" splits
                // into one part and ends the activity.
                pa = p[i].split("=");
                if (pa.length < 2) {
                    finish();
                    return;
                }
                // A repeated key keeps its last value.
                paras.put(pa[0], pa[1]);

            }
            if (!paras.containsKey("act")) {
                finish();
                return;
            }
            String act = paras.get("act").toString();
            String query_param;
            Intent intent = new Intent();
            // Fallback target, used when act matches none of the branches below.
            intent.setClass(baseAct, SplashActivity.class);
            if (act.equals("course_list")) {
                paras.remove("act"); // 删除无用的act参数
                // The first character of the built string is dropped before more pairs are
                // appended with "&".
                query_param = AppUtils.buildQueryString(paras).substring(1);
                intent.setClass(baseAct, CourseListActivity.class);
                // The check looks anywhere in the string, so "city_id" inside another key or value
                // also suppresses the default.
                if (!query_param.contains("city_id")) {
                    // 添加默认的城市地区参数
                    query_param += "&city_id=" + UserSession.getCityId();
                }
                // Location pairs are appended only when the session holds GPS info.
                GPSInfo gps = UserSession.getGpsInfo();
                if (gps != null) {
                    query_param += "&lng=" + gps.getLongitude() + "&lat=" + gps.getLatitude();
                }
                intent.putExtra("query_param", query_param);
                startActivity(intent);
                finish();
                return;
            }
            String param_id;
            try {
                // A missing id throws a NullPointerException and a non-numeric id throws a
                // NumberFormatException; both are caught, no screen opens, and the finally block
                // still finishes.
                if (act.equals("class")) {
                    param_id = paras.get("id").toString();
                    intent.setClass(baseAct, CourseDetailActivity.class);
                    intent.putExtra("ID", Integer.parseInt(param_id));
                } else if (act.equals("shop")) {
                    param_id = paras.get("id").toString();
                    intent.setClass(baseAct, ShopDetailActivity.class);
                    intent.putExtra("ID", Integer.parseInt(param_id));
                } else if (act.equals("feed")) {
                    param_id = paras.get("id").toString();
                    intent.setClass(baseAct, FeedDetailListActivity.class);
                    intent.putExtra("FEED_ID", Integer.parseInt(param_id));
                } else if (act.equals("user")) {
                    param_id = paras.get("id").toString();
                    intent.setClass(baseAct, FollowProfileActivity.class);
                    intent.putExtra("U_ID", Integer.parseInt(param_id));
                } else if (act.equals("post")) {
                    param_id = paras.get("id").toString();
                    intent.setClass(baseAct, PostDetailActivity.class);
                    intent.putExtra("ID", Integer.parseInt(param_id));
                }
                startActivity(intent);
            } catch (Exception e) {
                // The finally block runs even on this return, so the activity closes whether or
                // not a screen was started.
                return;
            } finally {
                finish();
            }

            return;
        }
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void setEvents() {

    }

    @Override
    public void onClick(View v) {

    }

}
