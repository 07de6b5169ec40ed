/*
 * Shows one clan's page as a pull-to-refresh list: the first row is the clan profile and the rest
 * are feed posts, switchable between all posts and best posts. Before each load, beforeLoading
 * either lets the framework fetch the next feed page through getData, or, when the clan is not yet
 * known or a refresh is flagged, downloads the clan detail first and then sends 30303 to
 * baseHandler. getData pages through the page field, which a downward pull resets to 1. Writing a
 * post needs a nonzero relation; otherwise joinClan runs first and sets the cache flags that
 * onResume reads to trigger a full refresh.
 */
package com.android.ignite.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.customView.ClanFeedView;
import com.android.ignite.customView.ClanProfileView;
import com.android.ignite.entity.ClanEntity;
import com.android.ignite.entity.PostListEntity;
import com.android.ignite.feed.bo.IType;
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.framework.base.PullListActivity;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.util.Config;
import com.android.ignite.util.ConfigUtil;
import com.android.ignite.util.URLConfig;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ClanDetailActivity extends PullListActivity {

    /**
     * The two values feedType can take; BEST_TYPE adds essence=1 to the feed request and changes
     * the text of the empty-list row.
     */
    private static int NORMAL_TYPE = 100;
    private static int BEST_TYPE = 200;

    private int feedType = NORMAL_TYPE;
    /**
     * Next feed page to request; getData advances it after a non-empty result and onRefreshDown
     * puts it back to 1.
     */
    private int page = 1;
    private int clan_id;
    /**
     * Stays null until downloadClanDetail succeeds; while null the adapter has no profile row and
     * the write button does nothing.
     */
    private ClanEntity.Entity clanEntity;
    /**
     * While true, beforeLoading reloads the clan detail instead of the feed; pull-down, onResume
     * and onNewIntent set it, and beforeLoading clears it when it starts the download.
     */
    private boolean updateClanFeed = true;

    private TextView allFeedView, bestFeedView;
    private View titleLayoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_clan_main_page");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            onBack();
        } else if(id == R.id.write){
            if(clanEntity != null){
                // Any nonzero relation opens the post editor directly; zero goes through the join
                // prompt, and joinClan sets relation to 2 so later taps skip it.
                if(clanEntity.relation != 0) {
                    Intent intent = new Intent(baseAct, SubmitBonfireActivity.class);
                    intent.putExtra("ID", clan_id);
                    startActivity(intent);
                }else{
                    submitFeedAlert();
                }
            }
        } else if (id == R.id.best) {
            // The tab state only flips when it differs, but 93093 is sent to baseHandler on every
            // tap of either tab, even the one already selected.
            if (feedType == NORMAL_TYPE) {
                selectBest();
            }
            baseHandler.sendEmptyMessage(93093);
        } else if (id == R.id.all) {
            if (feedType == BEST_TYPE) {
                selectAll();
            }
            baseHandler.sendEmptyMessage(93093);
        }
    }

    /**
     * Marks the all-posts tab as selected: white text on the left label, dark gray on the right,
     * and the left-on switch background; selectBest below mirrors it.
     */
    private void selectAll() {
        feedType = NORMAL_TYPE;
        int color = getResources().getColor(R.color.white);
        allFeedView.setTextColor(color);
        color = getResources().getColor(R.color.darkgray);
        bestFeedView.setTextColor(color);
        titleLayoutView.setBackgroundResource(R.drawable.switch_left_on);
    }

    private void selectBest(){
        feedType = BEST_TYPE;
        int color = getResources().getColor(R.color.darkgray);
        allFeedView.setTextColor(color);
        color = getResources().getColor(R.color.white);
        bestFeedView.setTextColor(color);
        titleLayoutView.setBackgroundResource(R.drawable.switch_right_on);
    }

    /**
     * The positive button dismisses the dialog and then joins; the editor opens only from
     * joinClan's success callback, so a failed join leaves the user on this page.
     */
    private void submitFeedAlert(){
        CustomAlertDialog alert = new CustomAlertDialog(baseAct, CustomAlertDialog.DialogStyle.ALERT);
        alert.setMessage(getStr(R.string.clan_feed_warning))
                .setCustomTitle(getString(R.string.alert_title))
                .setPositiveButton(R.string.join_clan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        joinClan(new OnComplete() {
                            @Override
                            public void success(String content) {
                                Intent intent = new Intent(baseAct, SubmitBonfireActivity.class);
                                intent.putExtra("ID", clan_id);
                                startActivity(intent);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public ArrayList getData(Item item) throws Exception {
        String url = URLConfig.getClanFeedTimeline();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("count", page_size);
        params.put("clan_id", clan_id);
        if (feedType == BEST_TYPE) {
            params.put("essence", 1);
        }
        ArrayList list = FeedServer.getClanFeed(url, params);

        if (list != null && list.size() > 0) {
            page++;
        }
        // An empty result, on any page, gets one IType item whose type is 2, which the adapter
        // draws as the empty-message row.
        if(list.size() == 0){
            list.add(new IType() {
                @Override
                public int getType() {
                    return 2;
                }
            });
        }
        return list;
    }

    @Override
    protected boolean beforeLoading() {
        boolean downloadFeed = false;
        if (clanEntity != null && !updateClanFeed) {
            downloadFeed = true;
        } else {
            // Cleared before the async call so that, once clanEntity is set, the next
            // beforeLoading goes on to the feed.
            updateClanFeed = false;
            downloadClanDetail(new OnComplete() {
                @Override
                public void success(String content) {
                    baseHandler.sendEmptyMessage(30303);
                }
            });
        }
        return downloadFeed;
    }

    /**
     * GETs "clan/" plus the id (clan_id 42 gives "clan/42"), parses a ClanEntity and keeps its
     * data field before calling onComplete with null. A parse error only shows a toast and never
     * calls onComplete.
     */
    private void downloadClanDetail(final OnComplete onComplete) {
        String url = "clan/" + clan_id;
        MyAsyncHttpClient.get(url, new BaseAHRHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    Gson gson = IgniteApplication.getGson();
                    ClanEntity clanEntityNew = gson.fromJson(content, ClanEntity.class);
                    clanEntity = clanEntityNew.data;
                    onComplete.success(null);
                } catch (Exception e) {
                    showToast(R.string.data_error);
                }
            }

            @Override
            public void onExcepton(String data) {
                super.onExcepton(data);
                // A request error closes the page, since nothing can be shown without the clan
                // detail.
                finish();
            }
        });
    }

    @Override
    public BaseAdapter getAdapter() {
        return new Adapter();
    }

    @Override
    protected void findViews() {
        super.findViews();
        findView(R.id.cancel).setOnClickListener(this);
        allFeedView = (TextView)findView(R.id.all);
        allFeedView.setOnClickListener(this);
        bestFeedView = (TextView)findView(R.id.best);
        bestFeedView.setOnClickListener(this);
        findView(R.id.write).setOnClickListener(this);
        titleLayoutView = findView(R.id.title_layout);
        titleLayoutView.setOnClickListener(this);
    }

    @Override
    protected void initListView() {
        super.initListView();
        // A downward pull resets paging and flags a refresh, so beforeLoading reloads the clan
        // detail before the feed starts again from page 1.
        setPullListener(new PullListener() {
            @Override
            public void onRefreshDown() {
                page = 1;
                updateClanFeed = true;
            }

            @Override
            public void onRefreshUp() {
            }
        });
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_tribe);
        // clan_id falls back to 0 when the intent has no "ID" extra; page_size 30 becomes the
        // count of each feed request.
        clan_id = getIntent().getIntExtra("ID", 0);
        page_size = 30;
    }

    /**
     * 标记需要刷新时整体刷新；修改帖子返回，刷新该帖子
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A non-null value under CLAN_DETAIL_REFRESH, which joinClan stores, forces a full reload;
        // only without it is a post id under refresh_single_post used to reload that one post. A
        // post id that does not parse as an int is printed and ignored.
        if(Config.removeCache("CLAN_DETAIL_REFRESH") != null){
            updateClanFeed = true;
            baseHandler.sendEmptyMessage(93093);
        }else {
            String feed_id = (String) Config.removeCache("refresh_single_post");
            if (feed_id != null) {
                try {
                    getFeed(Integer.parseInt(feed_id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据id更新一条帖子
     */
    private void getFeed(int id){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        MyAsyncHttpClient.get("clan/feed/info", map, new BaseAHRHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject j = new JSONObject(content).optJSONObject("data");
                    int feed_id = j.optInt("id");
                    JSONObject k = new JSONObject();
                    k.put("feed_id", feed_id);
                    k.put("feed", j);

                    Gson gson = IgniteApplication.getGson();
                    PostListEntity.PostEntity.Entity feed = gson.fromJson(k.toString(), PostListEntity.PostEntity.Entity.class);
                    int index = list.indexOf(feed);
                    list.set(index, feed);
                    adapter.notifyDataSetChanged();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the loading dialog and POSTs the clan id. Success, request error and HTTP failure each
     * call cancelDialog, so the dialog closes on every outcome the handler reports.
     */
    private void joinClan(final OnComplete complete){
        showLoadingDialog();
        String url = "clan/clan/join";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("clan_id", clanEntity.id);
        MyAsyncHttpClient.post(url, params, new BaseAHRHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    Toast.makeText(baseAct, R.string.join_tribe_success, Toast.LENGTH_SHORT).show();
                    // Relation 2 is nonzero, so the write button now opens the editor directly;
                    // the two cache flags make the clan list and this page refresh when they
                    // resume.
                    clanEntity.relation = 2;
                    Config.putCache("my_tribe_refresh", true);
                    Config.putCache("CLAN_DETAIL_REFRESH", true);
                    if(complete != null){
                        complete.success(null);
                    }
                    cancelDialog();
                } catch (Exception e) {
                    Toast.makeText(baseAct, R.string.data_error, Toast.LENGTH_SHORT).show();
                    cancelDialog();
                }
            }

            @Override
            public void onExcepton(String data) {
                super.onExcepton(data);
                cancelDialog();
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                cancelDialog();
            }
        });
    }

    /**
     * Given to ClanProfileView in getView. A 25125 message must carry an OnComplete in obj and
     * joins the clan; 295 reloads the clan detail and redraws the list.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int function = msg.what;
            if(function == 25125){
                OnComplete complete = (OnComplete)msg.obj;
                joinClan(complete);
            }else if(function == 295){
                downloadClanDetail(new OnComplete() {
                    @Override
                    public void success(String content) {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * 再次启动此页面，刷新
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relaunching this page flags a detail reload and sends 93093 to baseHandler, the same
        // message the tab taps use.
        updateClanFeed = true;
        baseHandler.sendEmptyMessage(93093);
    }

    /**
     * When clanEntity is set, position 0 is the profile and every feed position shifts by one.
     * With 3 posts, getCount returns 4 and position 2 maps to list.get(1).
     */
    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return clanEntity != null ? list.size() + 1 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return clanEntity != null ? (position == 0 ? clanEntity : list.get(position - 1)) : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three row kinds: 0 profile, 1 post, 2 empty placeholder. getItemViewType casts each
            // item to IType, so the profile entity, the post entities and the placeholder must all
            // implement it with one of these values.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            IType entity = (IType)getItem(position);
            return entity.getType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = convertView;
            // A view is inflated only when none is recycled; the view type reported per position
            // lets the ListView hand back a convertView of the same layout.
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(type == 0){
                    view = mInflater.inflate(R.layout.tribe_profile, parent, false);
                }else if(type == 1){
                    view = mInflater.inflate(R.layout.tribe_post_item, parent, false);
                }else{
                    view = mInflater.inflate(R.layout.empty, parent, false);
                }
            }

            if(type == 0){
                ClanEntity.Entity clanEntityLocal = (ClanEntity.Entity)getItem(position);
                ClanProfileView clanProfileView = (ClanProfileView)view;
                clanProfileView.set(clanEntityLocal, handler);
                view.setTag(R.id.data, clanEntityLocal);
            }else if(type == 1){
                PostListEntity.PostEntity.Entity.Feed feed = ((PostListEntity.PostEntity.Entity)getItem(position)).feed;
                ClanFeedView clanFeedView = (ClanFeedView)view;
                clanFeedView.set(feed);
                view.setTag(R.id.data, feed);
            }else{
                TextView empty = (TextView)view.findViewById(R.id.text);
                // The empty message follows the tab that is currently selected, not the tab that
                // produced the empty page.
                if(feedType == NORMAL_TYPE){
                    empty.setText(R.string.tribe_no_post);
                }else{
                    empty.setText(R.string.tribe_no_perfect_post);
                }
            }

            return view;
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Closes any loading dialog still open from joinClan when the page leaves the foreground.
        cancelDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBack and reports false without passing the key to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBack() {
        // When arriving from a web view, the global flag is cleared and the page just closes. When
        // opened with from="notify", the main activity is started with CLEAR_TOP before finishing,
        // so back leads to the main screen.
        if (ConfigUtil.ISJUMPFROMWEBVIEW) {
            ConfigUtil.ISJUMPFROMWEBVIEW = false;
            finish();
        } else {
            String from = getIntent().getStringExtra("from");
            if (!TextUtils.isEmpty(from) && from.equals("notify")) {
                Intent intent = new Intent(this, FragmentMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }
}
