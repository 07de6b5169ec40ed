/*
 * Shows two paged feed lists side by side in a ViewPager: the user's own clan posts, and posts
 * from clans the user follows. Each list has its own CommonListView, Adapter, backing ArrayList
 * and page counter. The field `type` records which tab is active, and the inherited loading
 * methods `getData()` and `getData(Item)` read it to decide which list and which page counter they
 * serve. Tab clicks, page swipes and startup all go through the select methods so that `type` and
 * the tab highlight agree. Starting counts come from intent extras, and onResume refreshes them
 * from the user endpoint.
 */
package com.android.ignite.ui.activity;

import android.annotation.SuppressLint;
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
import com.android.ignite.framework.base.PullListActivity;
import com.android.ignite.model.entity.PostListEntity;
import com.android.ignite.model.entity.PostListEntity.PostEntity;
import com.android.ignite.model.entity.PostListEntity.PostEntity.Entity;
import com.android.ignite.model.entity.PostListEntity.PostEntity.Entity.Feed;
import com.android.ignite.server.feed.FeedServer;
import com.android.ignite.ui.customView.ClanPostView;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ViewFinder;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyClanFeedListActivity extends PullListActivity {
    private CommonListView myFeedListView;
    private TextView myFeedNumView;
    private TextView titleView;
    private View myFeedLine;

    private CommonListView cmtFeedListView;
    private TextView cmtFeedNumView;
    private View cmtFeedLine;

    /**
     * Values stored in `type`; in upLoading they also travel as arg1 of the load message.
     */
    private final int TYPE_MY_FEED = 100;
    private final int TYPE_CMT_FEED = 200;

    private BaseAdapter myFeedAdapter;
    /**
     * Backing list for the first tab; its Adapter holds this same instance, so filling or clearing
     * it changes what the list view shows.
     */
    private ArrayList<PostEntity.Entity> myFeeds = new ArrayList<>();
    /**
     * Next page to request for the first tab; it is 1-based and is reset to 1 by a pull-down
     * refresh.
     */
    private int myFeedPage = 1;
    private BaseAdapter cmtFeedAdapter;
    private ArrayList<PostEntity.Entity> cmtFeeds = new ArrayList<>();
    private int cmtFeedPage = 1;
    private int type = TYPE_MY_FEED;

    public static final String MY_FEED_NUM = "MY_FEED_NUM";
    public static final String CMT_FEED_NUM = "CMT_FEED_NUM";

    private ViewPager viewPager;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            this.finish();

        } else if (id == R.id.my_feed_layout) {
            select(0);
            viewPager.setCurrentItem(0);

        } else if (id == R.id.cmt_feed_layout) {
            select(1);
            viewPager.setCurrentItem(1);

        }
    }

    @Override
    public BaseAdapter getAdapter() {
        // Returns no adapter here, because each of the two list views gets its own Adapter in
        // initListView.
        return null;
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("InflateParams")
    @Override
    protected void initListView() {
        // Request size passed to both FeedServer calls in getData(Item).
        page_size = 30;

        // Both list views are inflated with no parent; the ViewPagerAdapter adds them to the pager
        // later.
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        myFeedListView = (CommonListView) inflater.inflate(R.layout.common_listview, null);
        myFeedAdapter = new Adapter(myFeeds);
        myFeedListView.setAdapter(myFeedAdapter);
        setFreshListener(myFeedListView);

        cmtFeedListView = (CommonListView) inflater.inflate(R.layout.common_listview, null);
        cmtFeedAdapter = new Adapter(cmtFeeds);
        cmtFeedListView.setAdapter(cmtFeedAdapter);
        setFreshListener(cmtFeedListView);

        setPullListener(new PullListener() {

            @Override
            public void onRefreshUp() {

            }

            // A pull-down resets only the active tab's page counter, so the next fetch starts
            // again at page 1 and the other tab keeps its place.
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

    @SuppressWarnings("unchecked")
    @Override
    protected void upLoading() {
        // The counts default to 0 when the extras are missing; a zero count also removes the "(0)"
        // suffix in the labels.
        int my_feed = getIntent().getIntExtra(MY_FEED_NUM, 0);
        int cmt_feed = getIntent().getIntExtra(CMT_FEED_NUM, 0);
        int all = my_feed + cmt_feed;

        initTitle(all);
        setMyFeedNum(my_feed);
        setMyCmtFeedNum(cmt_feed);

        // message 93093 makes the base handler load data into the list view passed as obj
        if (my_feed > 0) {
            selectMyFeed();
            Message message = baseHandler.obtainMessage(93093,
                    myFeedListView);
            message.arg1 = TYPE_MY_FEED;
            message.sendToTarget();

        } else {
            viewPager.setCurrentItem(1);
            selectCmtFeed();
            Message message = baseHandler.obtainMessage(93093,
                    cmtFeedListView);
            message.arg1 = TYPE_CMT_FEED;
            message.sendToTarget();
        }
    }

    private void initTitle(int all) {
        // Appends the combined count in parentheses, then removes a literal "(0)". For example,
        // all=0 leaves the bare title, and all=12 keeps "(12)".
        String title = this.getStr(R.string.my_clan_feed) + "(" + all + ")";
        title = title.replaceAll("\\(0\\)", "");
        titleView.setText(title);
    }

    private void setMyCmtFeedNum(int cmt_feed) {
        // The count is formatted into the tab string resource, and any resulting "(0)" is
        // stripped, so an empty tab shows no number.
        String myCmtFeedNum = this.getString(R.string.my_cmt_feed_title,
                cmt_feed);
        myCmtFeedNum = myCmtFeedNum.replaceAll("\\(0\\)", "");
        this.cmtFeedNumView.setText(myCmtFeedNum);
    }

    private void setMyFeedNum(int my_feed) {
        String myFeedNum = this
                .getString(R.string.my_clan_feed_title, my_feed);
        myFeedNum = myFeedNum.replaceAll("\\(0\\)", "");
        this.myFeedNumView.setText(myFeedNum);
    }

    @Override
    protected void setEvents() {
        super.setEvents();
        this.findView(R.id.cancel).setOnClickListener(this);
        this.findView(R.id.my_feed_layout).setOnClickListener(this);
        this.findView(R.id.cmt_feed_layout).setOnClickListener(this);
    }

    @Override
    protected void setLayout() {
        MobclickAgent.onEvent(IgniteApplication.getInstance(),
                "um_my_clan_feed");
        this.setContentView(R.layout.activity_my_clan_feeds);

        myFeedNumView = (TextView) this.findView(R.id.my_feed_num);
        titleView = (TextView) this.findView(R.id.title);
        myFeedLine = this.findView(R.id.my_feed_line);
        cmtFeedNumView = (TextView) this.findView(R.id.cmt_feed_num);
        cmtFeedLine = this.findView(R.id.cmt_feed_line);

        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter());
        // Swiping between pages keeps `type` and the highlighted tab in step with the visible
        // list, and loads that list if it is still empty.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    @Override
    protected ArrayList<Entity> getData() {
        // Gives the inherited loader the list for the active tab, chosen by `type`.
        return type == TYPE_MY_FEED ? myFeeds : cmtFeeds;
    }

    class Adapter extends BaseAdapter {
        private ArrayList<PostEntity.Entity> list;

        public Adapter(ArrayList<PostEntity.Entity> list) {
            this.list = list;
        }

        /**
         * Placeholder entries (type 2) use view type 0 and every other entry uses 1. This lets
         * ListView recycle empty rows and post rows separately.
         */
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
            // The placeholder row cannot be clicked, because only view type 1 rows are enabled.
            return getItemViewType(position) != 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Entity item = list.get(position);
            // A new row is inflated only when there is no recycled view. Because recycling is
            // keyed by getItemViewType, a reused view already has the matching layout.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (item.getType() == 1) {
                    convertView = mInflater.inflate(R.layout.clan_post_item,
                            parent, false);

                } else {
                    convertView = mInflater.inflate(R.layout.empty, parent,
                            false);
                }
            }

            if (item.getType() == 1) {
                Feed feed = item.feed;
                ((ClanPostView) convertView).set(feed);
                // Stores the feed on the row view under R.id.data, so other code can read it back
                // from the view.
                convertView.setTag(R.id.data, feed);
            } else {
                TextView textView = ViewFinder.findViewCached(convertView, R.id.text);
                // The empty message follows the activity's active tab in `type`, not which list
                // this adapter holds.
                if (type == TYPE_MY_FEED) {
                    textView.setText(R.string.my_feed_empty);
                } else {
                    textView.setText(R.string.cmt_feed_empty);
                }
            }
            return convertView;
        }
    }

    @SuppressWarnings("unchecked")
    protected void getDataSuccess(ArrayList result) {
        if (result != null && result.size() == 0) {
            PostEntity postEntity = new PostListEntity().new PostEntity();
            Entity emptyEntity = postEntity.new Entity() {
                @Override
                public int getType() {
                    return 2;
                }
            };
            result.add(emptyEntity);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public ArrayList getData(Item item) throws Exception {
        ArrayList<PostEntity.Entity> list;
        if (type == TYPE_MY_FEED) {
            list = FeedServer
                    .getClanFeedMy(page_size, myFeedPage);
            if (list != null && list.size() > 0) {
                myFeedPage++;
            }
        } else {
            list = FeedServer.getClanFeedFocused(
                    page_size, cmtFeedPage);
            if (list != null && list.size() > 0) {
                cmtFeedPage++;
            }
        }
        return list != null ? list : new ArrayList<PostEntity.Entity>();
    }

    /**
     * Holds exactly two pages, which are the list views built in initListView, so those views must
     * exist before the pager creates its pages.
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
            View view = null;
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
            // Returning POSITION_NONE makes the pager drop and re-add its pages whenever the
            // adapter is notified of a change.
            return PagerAdapter.POSITION_NONE;
        }
    }

    private void selectMyFeed() {
        // Sets the first tab as active: orange text and a visible underline for it, dark gray text
        // and a hidden underline for the other tab.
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

    /**
     * Position 0 selects the first tab and any other position selects the second. The chosen list
     * view is loaded only when its list is still empty, so switching back to a tab that already
     * has data keeps that data.
     */
    private void select(int position) {
        ArrayList<PostEntity.Entity> list;
        ListView listView;
        if (position == 0) {
            selectMyFeed();
            list = myFeeds;
            listView = myFeedListView;
        } else {
            selectCmtFeed();
            list = cmtFeeds;
            listView = cmtFeedListView;
        }
        if (list == null || list.size() == 0) {
            baseHandler.obtainMessage(93093, listView)
                    .sendToTarget();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // removeCache returns non-null only when something stored the refresh flag; the flag is
        // also removed here, so the refresh runs once for each time it is set.
        if (Config.removeCache("MY_CLAN_FEED_REFRESH") != null) {
            Message message = baseHandler.obtainMessage(93093);
            if (type == TYPE_MY_FEED) {
                message.obj = myFeedListView;
            } else {
                message.obj = cmtFeedListView;
            }
            message.sendToTarget();

            // The user record is fetched again so the title and tab counts match the reloaded
            // data.
            int uid = Session.getUid();
            String url = "user/" + uid;

            MyAsyncHttpClient.get(url, new BaseAHRHandler() {

                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        jsonObj = jsonObj.getJSONObject("data");

                        // optInt yields 0 for a missing field, which hides the matching "(0)"
                        // suffix. A reply that cannot be parsed is ignored and the old labels
                        // stay.
                        int my_clan_feed = jsonObj.optInt("my_clan_feed");
                        int my_focus_clan_feed = jsonObj
                                .optInt("my_focus_clan_feed");

                        int all = my_clan_feed + my_focus_clan_feed;
                        initTitle(all);
                        setMyFeedNum(my_clan_feed);
                        setMyCmtFeedNum(my_focus_clan_feed);

                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
