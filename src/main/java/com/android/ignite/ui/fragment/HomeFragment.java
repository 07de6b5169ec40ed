/*
 * Shows a paged, pull-to-refresh list of home-screen ads for the user's current city, and opens a
 * matching screen when one is tapped. onActivityCreated, onRefresh and a city change from the city
 * picker each reset to page 1 and start a ContentTask in UP mode, while onLoadMore bumps page_ and
 * starts one in mode 2. Each task fetches ads off the main thread and, in onPostExecute, replaces
 * or extends the shared list that AppointAdAdapter reads. The loading_completely flag is cleared
 * when a page-1 load starts and set again when any task finishes, so those reset paths start no
 * second page-1 load while one is pending. Scroll direction slides the top bar in or out, and item
 * clicks pick their target screen from the ad's type string.
 */
package com.android.ignite.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.api.AppointApi;
import com.android.ignite.model.bo.appoint.AppointAd;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.course.City;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.ui.activity.CourseSearchActivity;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.TagDetailActivity;
import com.android.ignite.ui.activity.course.CityListActivity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.activity.course.CourseListActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.activity.profile.WebViewActivity;
import com.android.ignite.ui.customView.CustomListView;
import com.android.ignite.ui.fragment.feed.BaseListFragment;
import com.android.ignite.ui.view.appoint.AppointAdView;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

public class HomeFragment extends BaseListFragment implements CustomListView.ICustomListViewListener {

    /**
     * Message code that handleMessage turns into listView.onRefreshComplete(); every finished
     * ContentTask sends it, whether the fetch succeeded or failed.
     */
    final public static int UP_REFRESH_COMPLETE = 95;

    /**
     * UP is the ContentTask mode that replaces the list with filtered page-1 results.
     */
    public static final int UP = 1;
    public static final int DOWN = 21;

    /**
     * Current 1-based page; the refresh paths reset it to 1 and onLoadMore increments it before
     * each request.
     */
    private int page_ = 1;
    private boolean isFirst = true;
    /**
     * Sent with every fetch and appended to class_query parameters; initGPSView overwrites it
     * whenever the session has a current city.
     */
    private int city_id = UserSession.getCityId();
    private CustomListView listView;
    private AppointAdAdapter appointAdAdapter;
    private ArrayList<AppointAd> list = new ArrayList<AppointAd>();
    /**
     * True when no page-1 load is pending; the refresh paths clear it and every onPostExecute sets
     * it back.
     */
    private boolean loading_completely = true;
    /**
     * First visible position seen by the previous onScroll call, compared with the new one to tell
     * the scroll direction.
     */
    int lastVisibleIndex = 0;
    private View top_bar;

    /**
     * Last position bound by the adapter; only rows at a larger position get the entry animation,
     * so rows scrolled back into view do not animate again.
     */
    private int lastPosition = -1;

    // ad types that the home list shows
    private static ArrayList<String> supportType = new ArrayList<String>();
    static {
        // Checked with contains() on page-1 results only. onListItemClick has no branch for
        // "course" or "clan", so those rows are listed but a tap on them starts nothing.
        supportType.add("shop");
        supportType.add("course");
        supportType.add("class");
        supportType.add("class_query");
        supportType.add("feed");
        supportType.add("tag");
        supportType.add("user");
        supportType.add("url");
        supportType.add("clan");
        supportType.add("clan_feed");
    }

    /**
     * Each call starts a new task; the page and page size travel as params[0] and params[1], and
     * type picks between replacing (UP) and appending (2).
     */
    private void AddItemToContainer(int page_, int pagesize, int type) {
        new ContentTask(type).execute(new Integer[]{page_, pagesize});
    }

    /**
     * Must run after onCreateView, because it reads getView() and the adapter created there.
     */
    private void init() {
        getView().findViewById(R.id.search).setOnClickListener(this);
        getView().findViewById(R.id.map_layout).setOnClickListener(this);

        initGPSView();

        listView = (CustomListView) getListView();
        listView.setPullLoadEnable(true);
        listView.setCustomListViewListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // scrolling down hides the top bar, scrolling up shows it
                if (firstVisibleItem > lastVisibleIndex) {
                    onScrollDirectionChanged(false);
                } else if (firstVisibleItem < lastVisibleIndex) {
                    onScrollDirectionChanged(true);
                }
                // Stored after the comparison so the next callback compares against this one;
                // equal indices leave the bar unchanged.
                lastVisibleIndex = firstVisibleItem;
            }
        });

        setListAdapter(appointAdAdapter);
    }

    /**
     * With no current city in the session, the label keeps its layout text and city_id keeps its
     * earlier value.
     */
    private void initGPSView() {
        TextView city = (TextView) getView().findViewById(R.id.city);
        City currentCity = UserSession.getCurrentCity();
        if (currentCity != null) {
            city.setText(currentCity.getName());
            city_id = currentCity.getId();
        }
    }

    /**
     * The visibility checks stop the slide animation from restarting on every scroll callback in
     * the same direction.
     */
    final void onScrollDirectionChanged(boolean show) {
        if (show) {
            if (top_bar.getVisibility() != View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_top);
                top_bar.setAnimation(animation);
                top_bar.setVisibility(View.VISIBLE);
            }
        } else {
            if (top_bar.getVisibility() != View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_top);
                top_bar.setAnimation(animation);
                top_bar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == UP_REFRESH_COMPLETE){
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        // Skipped if a page-1 load is already pending; the dialog is dismissed in onPostExecute.
        if (loading_completely){
            showDialog();
            loading_completely = false;
            page_ = 1;
            AddItemToContainer(page_, 15, UP);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1523 is the request code used when opening CityListActivity; any result other than
        // cancel re-reads the city and reloads page 1 for it.
        if (resultCode != Activity.RESULT_CANCELED && requestCode == 1523) {
            initGPSView();

            if (loading_completely) {
                showDialog();
                loading_completely = false;
                page_ = 1;
                AddItemToContainer(page_, 15, UP);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.map_layout) {
            // Passes the list height plus 2dp to the city picker, e.g. a 1000px list at density 3
            // gives 1006 after the int cast.
            float height = listView.getHeight() + DensityUtils.dpToPx(getActivity(), 2.0f);
            Intent intent = new Intent(getActivity(), CityListActivity.class);
            intent.putExtra("HEIGHT", (int)height);
            startActivityForResult(intent, 1523);
            getActivity().overridePendingTransition(-1, -1);
        } else if (id == R.id.search) {
            startActivity(new Intent(getActivity(), CourseSearchActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appoint_ad, container, false);
        // Shows the loading dialog through the handler while the view is still being created.
        baseHandler.obtainMessage(DIALOG_SHOW).sendToTarget();
        top_bar = view.findViewById(R.id.top_bar);
        appointAdAdapter = new AppointAdAdapter();
        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_main_page");
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Asks for a location update by local broadcast each time the fragment becomes visible
            // again.
            Intent gpsIntent = new Intent("START_GPS");
            gpsIntent.putExtra("ACTION", "START_GPS");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(gpsIntent);
            MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_main_page");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Position 0 returns before the clicked view is cast to AppointAdView.
        if (position == 0 ) {
            return;
        }
        AppointAd appointAd = ((AppointAdView) v).getAppointAd();
        if (appointAd != null) {
            String type = appointAd.getType();
            String data = appointAd.getData();
            String title = appointAd.getText();
            int login_status = appointAd.login_status;

            Intent intent = new Intent();
            if ("url".equals(type)) {
                // login_status 1 marks ads that need a session: without a token the login screen
                // opens instead, and with one WebViewActivity is told to send authorization.
                if (login_status == 1) {
                    if (UserSession.getToken() == null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        return;
                    }
                }
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("TITLE", title);
                intent.putExtra("URL", data);
                intent.putExtra("LOAD_WEB_TITLE", true);
                intent.putExtra("Authorization", login_status == 1);
            } else if ("class".equals(type)) {
                intent.setClass(getActivity(), CourseDetailActivity.class);
                // For id-based types the data string must parse as an integer, or Integer.parseInt
                // throws NumberFormatException.
                intent.putExtra("ID", Integer.parseInt(data));
            } else if ("shop".equals(type)) {
                intent.setClass(getActivity(), ShopDetailActivity.class);
                intent.putExtra("ID", Integer.parseInt(data));
            } else if ("feed".equals(type)) {
                intent.setClass(getActivity(), FeedDetailListActivity.class);
                intent.putExtra("FEED_ID", Integer.parseInt(data));
            } else if ("user".equals(type)) {
                intent.setClass(getActivity(), FollowProfileActivity.class);
                intent.putExtra("U_ID", Integer.parseInt(data));
            } else if ("class_query".equals(type)) {
                intent.setClass(getActivity(), CourseListActivity.class);
                // Example: data "&tag=3", city_id 5 and GPS lng 1.0, lat 2.0 become
                // "&tag=3&city_id=5&lng=1.0&lat=2.0", and the leading "&" is stripped below.
                if (!data.contains("city_id")) {
                    data += "&city_id=" + city_id;
                }
                GPSInfo info = UserSession.getGpsInfo();
                if (info != null) {
                    data = data + "&lng=" + info.getLongitude() + "&lat=" + info.getLatitude();
                }
                intent.putExtra("query_param", !TextUtils.isEmpty(data) && data.startsWith("&") ? data.substring(1) : data);
            } else if ("clan_feed".equals(type)) {
                intent.setClass(getActivity(), PostDetailActivity.class);
                intent.putExtra("ID", Integer.parseInt(data));
            } else if ("tag".equals(type)) {
                intent.setClass(getActivity(), TagDetailActivity.class);
                intent.putExtra("tagId", Integer.parseInt(data));
                intent.putExtra(TagDetailActivity.TITLE, title);
            }
            // types without a target screen leave the intent empty
            if (intent.getComponent() != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Appended results land after the current rows; the page size of 15 matches the
        // end-of-data check in onPostExecute.
        page_++;
        AddItemToContainer(page_, 15, 2);
    }

    @Override
    public void onRefresh() {
        if (loading_completely) {
            // Re-enables pull-load, which onPostExecute turns off once a short page shows the end
            // of the data.
            listView.setPullLoadEnable(true);
            page_ = 1;
            showDialog();
            loading_completely = false;
            AddItemToContainer(page_, 15, UP);
            // After the first pull-refresh, the adapter animates only rows above position 1.
            if (isFirst) {
                isFirst = false;
            }
        }
    }

    /**
     * Reads the outer list field on every call, so a list reassigned in onPostExecute takes effect
     * at notifyDataSetChanged.
     */
    class AppointAdAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns null for an out-of-range position, and getView then binds nothing to the
            // row.
            return (list != null && position < list.size()) ? list.get(position) : null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View appointAdView = convertView;
            if (appointAdView == null) {
                LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                appointAdView = inflater.inflate(R.layout.appoint_ad_item, parent, false);
            }
            if (getItem(position) != null) {
                ((AppointAdView) appointAdView).setPosition(position);
                ((AppointAdView) appointAdView).set((AppointAd) getItem(position));
                // Only forward movement animates: on the first load every new row does, later only
                // rows past position 1.
                if (position > lastPosition) {
                    if (isFirst) {
                        appointAdView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.home_list_anim));
                    } else if (position > 1) {
                        appointAdView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.home_list_anim));
                    }
                }
                lastPosition = position;
                appointAdView.requestLayout();
            }
            return appointAdView;
        }
    }

    private class ContentTask extends AsyncTask<Integer, Void, Result> {
        private int mType = UP;
        public ContentTask(int type) {
            mType = type;
        }
        @Override
        protected Result doInBackground(Integer... params) {
            // Positional order set by AddItemToContainer: page number first, then page size.
            int index = params[0];
            int size = params[1];

            Result r = new Result();

            try {
                r.setResult(AppointApi.getAppointAds(city_id, "appoint_index_v2", index, size));
            } catch (Exception e) {
                // On failure the result holds a message string instead of an ad list, which
                // onPostExecute shows as a toast.
                r.setSuccess(false);
                if (e instanceof IOException) {
                    // IOExceptions get the generic network-error string; other exceptions pass
                    // their message through TextViewUtil.
                    r.setResult(IgniteApplication.getAppResources().getString(R.string.net_exception));
                } else {
                    r.setResult(TextViewUtil.getString(getActivity(), e.getMessage()));
                }
                e.printStackTrace();
            }
            return r;
        }

        @Override
        protected void onPostExecute(Result r) {
            super.onPostExecute(r);
            // These run before the success check, so a failed fetch also ends the loading state,
            // hides the dialog and stops the refresh header.
            loading_completely = true;
            dismissDialog();
            baseHandler.sendEmptyMessage(UP_REFRESH_COMPLETE);
            if (r.isSuccess()) {
                ArrayList<AppointAd> resultList = (ArrayList<AppointAd>) r.getResult();
                if (mType == UP) {
                    // Page-1 results keep only the types in supportType; appended pages are added
                    // as fetched.
                    ArrayList<AppointAd> validList = new ArrayList<AppointAd>();
                    for (AppointAd ad : resultList) {
                        String type = ad.getType();
                        if (supportType.contains(type)){
                            validList.add(ad);
                        }
                    }
                    list = validList;
                    appointAdAdapter.notifyDataSetChanged();
                } else if (mType == 2) {
                    list.addAll(resultList);
                    appointAdAdapter.notifyDataSetChanged();
                    // A page shorter than 15 marks the end, e.g. 9 ads turn pull-load off until
                    // onRefresh turns it back on.
                    if (resultList.size() < 15) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                }
            } else {
                // Failure results carry the message string set in doInBackground.
                String message = (String) r.getResult();
                baseHandler.obtainMessage(TOAST, message).sendToTarget();
            }
        }
    }
}
