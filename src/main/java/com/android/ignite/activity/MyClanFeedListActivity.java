/*
 * Shows clan feed posts in a two-page ViewPager: one page for the user's own feeds, one for the
 * focused feeds. Each page has its own list, adapter, CommonListView and page counter. The shared
 * `type` field records which page is active, and both getData methods read it to choose the list
 * and the FeedServer call. Loading starts by sending a 93093 message to baseHandler with the
 * page's list view as obj; upLoading, select and onResume each send one. The tab counts come from
 * intent extras at start and from the "user/<uid>" response after a flagged resume.
 */
package com.android.ignite.activity;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.customView.ClanPostView;
import com.android.ignite.customView.CommonListView;
import com.android.ignite.entity.PostListEntity;
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.framework.base.PullListActivity;
import com.android.ignite.util.Config;
import com.android.ignite.util.Session;
import com.android.ignite.util.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyClanFeedListActivity extends PullListActivity {
    /**
     * Values for `type`. upLoading also passes them in message.arg1.
     */
    private final int TYPE_MY_FEED = 100;
    private final int TYPE_CMT_FEED = 200;

    public static final String MY_FEED_NUM = "MY_FEED_NUM";
    public static final String CMT_FEED_NUM = "CMT_FEED_NUM";

    /**
     * The same list object is handed to this page's Adapter, so whatever is added here shows in
     * myFeedListView.
     */
    private ArrayList<PostListEntity.PostEntity.Entity> myFeeds = new ArrayList<>();
    private CommonListView myFeedListView;
    private TextView myFeedNumView;
    private View myFeedLine;
    private BaseAdapter myFeedAdapter;
    /**
     * Next page to request for the first tab. It starts at 1, advances only after a non-empty
     * page, and resets to 1 on pull-down.
     */
    private int myFeedPage = 1;

    private ArrayList<PostListEntity.PostEntity.Entity> cmtFeeds = new ArrayList<>();
    private CommonListView cmtFeedListView;
    private TextView cmtFeedNumView;
    private View cmtFeedLine;
    private BaseAdapter cmtFeedAdapter;
    private int cmtFeedPage = 1;

    private TextView titleView;

    private ViewPager viewPager;

    /**
     * Active page; it starts on the first tab until upLoading or select changes it.
     */
    private int type = TYPE_MY_FEED;

    @Override
    public void onClick(View v) {
        // Tapping a tab header selects it and moves the pager. The pager's page-change listener
        // may then call select a second time for the same position.
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.my_feed_layout:
                select(0);
                viewPager.setCurrentItem(0);
                break;

            case R.id.cmt_feed_layout:
                select(1);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public ArrayList getData(Item item) throws Exception {
        ArrayList<PostListEntity.PostEntity.Entity> mDatas;
        if (type == TYPE_MY_FEED) {
            mDatas = FeedServer.getClanFeedMy(page_size, myFeedPage);
            if (mDatas != null && mDatas.size() > 0) {
                myFeedPage++;
            }
        } else {
            mDatas = FeedServer.getClanFeedFocused(page_size, cmtFeedPage);
            if (mDatas != null && mDatas.size() > 0) {
                cmtFeedPage++;
            }
        }

        return mDatas != null ? mDatas : new ArrayList<PostListEntity.PostEntity.Entity>();
    }

    @Override
    protected void getDataSuccess(ArrayList result) {
        // An empty result gets one placeholder entity, which the Adapter turns into a disabled
        // empty-text row. A null result is left unchanged.
        if (result != null && result.size() == 0) {
            PostListEntity postListEntity = new PostListEntity();
            PostListEntity.PostEntity postEntity = postListEntity.new PostEntity();

            // Placeholder row of type 2, shown as the empty view
            PostListEntity.PostEntity.Entity item = postEntity.new Entity() {
                @Override
                public int getType() {
                    return 2;
                }

            };

            result.add(item);
        }
    }

    @Override
    public BaseAdapter getAdapter() {
        // Returns null because each list view gets its own Adapter in initListView instead of one
        // shared adapter.
        return null;
    }

    @Override
    protected void initListView() {
        // Sets the request size for every getData(Item) call on both tabs.
        page_size = 30;


        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        // Both pages are inflated from the same layout without a parent. ViewPagerAdapter attaches
        // them later.
        myFeedListView = (CommonListView) inflater.inflate(R.layout.common_listview, null);
        myFeedAdapter = new Adapter(myFeeds);
        myFeedListView.setAdapter(myFeedAdapter);
        setFreshListener(myFeedListView);

        cmtFeedListView = (CommonListView) inflater.inflate(R.layout.common_listview, null);
        cmtFeedAdapter = new Adapter(cmtFeeds);
        cmtFeedListView.setAdapter(cmtFeedAdapter);
        setFreshListener(cmtFeedListView);

        // A pull-down resets only the active tab's counter, so the reload starts again from page
        // 1. Pull-up adds nothing here.
        setPullListener(new PullListener() {
            @Override
            public void onRefreshUp() {

            }

            @Override
            public void onRefreshDown() {
                if (type == TYPE_MY_FEED) {
                    myFeedPage = 1;
                } else {
                    cmtFeedPage = 1;
                }
            }
        });
    }

    @Override
    protected void upLoading() {
        // Missing extras count as 0. If MY_FEED_NUM is 0 and CMT_FEED_NUM is 3, the title shows 3
        // and the second page opens.
        int myFeedNum = getIntent().getIntExtra(MY_FEED_NUM, 0);
        int cmtFeedNum = getIntent().getIntExtra(CMT_FEED_NUM, 0);

        int newFeedNum = myFeedNum + cmtFeedNum;

        initTitle(newFeedNum);
        setMyFeedNum(myFeedNum);
        setMyCmtFeedNum(cmtFeedNum);

        if (myFeedNum > 0) {
            selectMyFeed();
            Message message = baseHandler.obtainMessage(93093, myFeedListView);
            // arg1 tells the handler which tab the list view belongs to. The loads sent from
            // select and onResume do not set it.
            message.arg1 = TYPE_MY_FEED;
            message.sendToTarget();
        } else {
            viewPager.setCurrentItem(1);
            selectCmtFeed();
            Message message = baseHandler.obtainMessage(93093, cmtFeedListView);
            message.arg1 = TYPE_CMT_FEED;
            message.sendToTarget();
        }
    }

    private void initTitle(int newFeedNum) {
        // The sum is put in parentheses, and any literal "(0)" is removed, so a zero count shows
        // the bare title.
        String str = (getStr(R.string.my_clan_feed) + "(" + newFeedNum + ")").replaceAll("\\(0\\)", "");
        titleView.setText(str);
    }

    private void setMyCmtFeedNum(int cmtFeedNum) {
        // The count is formatted into the string resource, and any resulting "(0)" is removed in
        // the same way as the title.
        String str = getString(R.string.my_cmt_feed_title, cmtFeedNum).replaceAll("\\(0\\)", "");
        cmtFeedNumView.setText(str);
    }

    private void setMyFeedNum(int myFeedNum) {
        String str = getString(R.string.my_clan_feed_title, myFeedNum).replaceAll("\\(0\\)", "");
        myFeedNumView.setText(str);
    }

    @Override
    protected void setEvents() {
        super.setEvents();
        findView(R.id.cancel).setOnClickListener(this);
        findView(R.id.my_feed_layout).setOnClickListener(this);
        findView(R.id.cmt_feed_layout).setOnClickListener(this);
    }

    @Override
    protected void setLayout() {
        // Records an analytics event each time the layout is built. It then binds the header views
        // that the select methods and count setters use.
        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_my_clan_feed");
        setContentView(R.layout.activity_my_clan_feeds);

        myFeedNumView = (TextView) findView(R.id.my_feed_num);
        titleView = (TextView) findView(R.id.title);
        myFeedLine = findView(R.id.my_feed_line);
        cmtFeedNumView = (TextView) findView(R.id.cmt_feed_num);
        cmtFeedLine = findView(R.id.cmt_feed_line);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter());
        // Swiping runs select, so a swipe changes `type` and loads an empty page just as a tap
        // does.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });

    }

    private void selectMyFeed() {
        // `type` must change here, before any load is sent, because getData(Item) and getData()
        // read it.
        type = TYPE_MY_FEED;
        myFeedNumView.setTextColor(getResourceColor(R.color.orange));
        myFeedLine.setVisibility(View.VISIBLE);
        cmtFeedNumView.setTextColor(getResourceColor(R.color.darkgray));
        cmtFeedLine.setVisibility(View.INVISIBLE);
    }

    private void selectCmtFeed() {
        type = TYPE_CMT_FEED;
        myFeedNumView.setTextColor(getResourceColor(R.color.darkgray));
        myFeedLine.setVisibility(View.INVISIBLE);
        cmtFeedNumView.setTextColor(getResourceColor(R.color.orange));
        cmtFeedLine.setVisibility(View.VISIBLE);
    }

    @Override
    protected ArrayList getData() {
        // Hands the base class the live list of the active tab. That list is also the one its
        // adapter displays.
        return type == TYPE_MY_FEED ? myFeeds : cmtFeeds;
    }

    private void select(int position) {
        ArrayList<PostListEntity.PostEntity.Entity> feeds;
        ListView listView;
        if (position == 0) {
            selectMyFeed();
            feeds = myFeeds;
            listView = myFeedListView;
        } else {
            selectCmtFeed();
            feeds = cmtFeeds;
            listView = cmtFeedListView;
        }

        // Loads only a page that has no rows yet, so switching back to a filled page keeps its
        // rows and position.
        if (feeds == null || feeds.size() == 0) {
            baseHandler.obtainMessage(93093, listView).sendToTarget();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when Config.removeCache returns non-null for this key. It reloads the active
        // page and refetches both counts.
        if (Config.removeCache("MY_CLAN_FEED_REFRESH") != null) {
            Message message = baseHandler.obtainMessage(93093);

            if (type == TYPE_MY_FEED) {
                message.obj = myFeedListView;
            } else {
                message.obj = cmtFeedListView;
            }
            message.sendToTarget();

            int uid = Session.getUid();
            String uri = "user/" + uid;
            MyAsyncHttpClient.get(uri, new BaseAHRHandler() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        JSONObject jsonObject = jsonObj.getJSONObject("data");

                        int myFeedNum = jsonObject.optInt("my_clan_feed");
                        int focusFeedNum = jsonObject.optInt("my_focus_clan_feed");
                        int newFeedNum = myFeedNum + focusFeedNum;

                        initTitle(newFeedNum);
                        setMyFeedNum(myFeedNum);
                        setMyCmtFeedNum(focusFeedNum);
                    } catch (Exception ignored) {

                    }
                }
            });
        }
    }

    /**
     * Serves exactly two pages by reusing the two pre-inflated list views. destroyItem detaches a
     * view, so instantiateItem can add it again later.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                view = myFeedListView;
            } else {
                view = cmtFeedListView;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild its pages whenever notifyDataSetChanged is
            // called on it.
            return POSITION_NONE;
        }

    }


    /**
     * Binds one tab's list. Entities of type 2 map to view type 0, and all other types map to view
     * type 1. isEnabled makes the type-0 placeholder rows unclickable.
     */
    class Adapter extends BaseAdapter {
        private ArrayList<PostListEntity.PostEntity.Entity> list;

        public Adapter(ArrayList<PostListEntity.PostEntity.Entity> list) {
            this.list = list;
        }

        @Override
        public int getItemViewType(int position) {
            return list.get(position).getType() == 2 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostListEntity.PostEntity.Entity item = list.get(position);

            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                // Only type 1 inflates clan_post_item; every other type gets the empty layout. A
                // recycled convertView is reused without any check.
                if (item.getType() == 1) {
                    convertView = mInflater.inflate(R.layout.clan_post_item, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.empty, parent, false);
                }
            }

            if (item.getType() == 1) {
                PostListEntity.PostEntity.Entity.Feed entity = item.feed;
                ((ClanPostView) convertView).set(entity);
                // The bound feed is also stored under the R.id.data tag on the row view.
                convertView.setTag(R.id.data, entity);
            } else {
                TextView textView = (TextView) ViewHolder.get(convertView, R.id.text);
                // The empty text follows the active tab in `type`, not which list this adapter
                // holds.
                if (type == TYPE_MY_FEED) {
                    textView.setText(R.string.my_feed_empty);
                } else {
                    textView.setText(R.string.cmt_feed_empty);
                }
            }

            return convertView;
        }
    }

}
