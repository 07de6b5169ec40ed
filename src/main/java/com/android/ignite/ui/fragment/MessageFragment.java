/*
 * Shows the user's messages in a pull-to-refresh list and fetches them in pages. Every load goes
 * through baseHandler as code 30303. An AsyncTask then fetches a page off the main thread, filters
 * it by type and, when new messages are pending, can cut it down to those messages plus a "see
 * more" sentinel row. onPostExecute writes the shared list, turns load-more on or off, and sends a
 * completion code back through the handler. The two direction flags stop a second load in the same
 * direction from starting while one is running, and dataSetChange blocks touches while the adapter
 * is being refreshed.
 */
package com.android.ignite.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.message.MessageApi;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.base.PositionIterator;
import com.android.ignite.model.bo.message.MessageBean;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.ui.view.message.MessageView;
import com.android.ignite.utils.TextViewUtil;

import java.io.IOException;
import java.util.ArrayList;

public class MessageFragment extends  BaseFragment{

    /**
     * Assigned in onCreateView and used by the load result and load-more callbacks, so loads must
     * not run before the view is created.
     */
    BaseAdapter adapter;
    CommonListView commonListView;


    /**
     * Cleared when a top refresh starts. It is set again by code 95095, or in onPostExecute when
     * the activity is gone.
     */
    boolean isUp2DownComplete = true;
    boolean isDown2UpComplete = true;

    /**
     * Set when a top refresh result arrives and reset by a runnable posted after
     * notifyDataSetChanged; while it is true the list's touch listener consumes every touch.
     */
    boolean dataSetChange = false;

    /**
     * list backs the adapter; messages keeps the full filtered page whenever list has been cut to
     * the new messages, and the sentinel row's click copies it back into list.
     */
    ArrayList<MessageBean> list = new ArrayList<MessageBean>();
    ArrayList<MessageBean> messages = new ArrayList<MessageBean>();

    /**
     * Sent as the request limit; a raw page at least this long counts as full and may allow
     * load-more.
     */
    int page_size = 50;

    /**
     * Starts a top refresh from position 0, unless one is already running.
     */
    public void load(){
        if(isUp2DownComplete){
            isUp2DownComplete = false;

            Item item = new Item();
            item.position = 0;
            // 10101: refresh from the top
            item.direction = 10101;
            // 30303: load data
            baseHandler.obtainMessage(30303,item).sendToTarget();
        }
    }

    protected Handler baseHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 95095: refresh finished, 97097: load more finished, 93093: manual refresh, 30303: load data
            if(msg.what==95095){
                ((CommonListView)(msg.obj)).onRefreshComplete();
                isUp2DownComplete = true;
            }else if(msg.what==97097){
                ((CommonListView)(msg.obj)).onLoadMoreComplete();
                isDown2UpComplete = true;
            }else if(msg.what==93093){
                // A null obj falls back to this fragment's own list view.
                CommonListView commonListView = (CommonListView)(msg.obj);
                if(commonListView==null)
                    commonListView = MessageFragment.this.commonListView;
                commonListView.pull2RefreshManually();
            }else if(msg.what == 30303) {

                Item item = null;
                if(msg.obj!=null)
                    item = (Item)msg.obj;
                else
                    item = new Item();

                final Item item2 = item;

                new AsyncTask<Void, Void, Result>() {
                    private boolean showSeeMore = false;
                    private boolean fullPage = false;
                    @Override
                    protected Result doInBackground(Void... voids) {

                        Result result = new Result();
                        try {

                            int limit = page_size;
                            int id = item2.position;
                            NoticeManager manager = NoticeManager.getNoticeManager();
                            // The pending new-message count is read and then cleared, so this load
                            // consumes it whatever its direction.
                            int rt = manager.getNewMessage();
                            manager.clearNewMessage();

                            //查询数据
                            ArrayList<MessageBean> rs = MessageApi.getMessages(63, limit, id);
                            // Measured on the raw page before filtering, so rows that the filter
                            // drops still count toward a full page.
                            fullPage = rs.size() >= limit;
                            ArrayList<MessageBean> data = new ArrayList<MessageBean>();
                            for (MessageBean bean : rs) {
                                // Keeps only beans whose type divides 32 with no remainder: for
                                // example type 16 gives 32 % 16 = 0 and is kept, while type 3
                                // gives 32 % 3 = 2 and is dropped.
                                if((32)%bean.getType()==0) {
                                    data.add(bean);
                                }
                            }

                            // Only a top refresh with pending messages cuts the page. For example,
                            // with rt = 3 and 10 filtered beans, messages saves all 10 and the
                            // list gets the first 3 plus a sentinel bean of type MIN_VALUE, 4 rows
                            // in all. If there are fewer beans than rt, the page is shown uncut
                            // and no sentinel is added.
                            if(rt > 0 && item2.direction == 10101) {
                                if(data.size() >= rt) {
                                    messages.clear();
                                    messages.addAll(data);
                                    data = new ArrayList<MessageBean>(data.subList(0, rt));
                                    MessageBean bean = new MessageBean();
                                    bean.setType(Integer.MIN_VALUE);
                                    data.add(bean);
                                    showSeeMore = true;
                                }
                            }

                            result.setResult(data);
                        } catch (Exception e) {
                            result.setSuccess(false);
                            if (e instanceof APPException) {
                                APPException be = (APPException) e;
                                result.setShow(be.isShowError());
                            }
                            if (e instanceof IOException) {
                                result.setResult(IgniteApplication.getInstance().getString(
                                        R.string.net_exception));
                            } else {
                                result.setResult(TextViewUtil.getString(getActivity(), e.getMessage()));
                            }
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Result result) {
                        super.onPostExecute(result);

                        // With no activity the UI is not touched; only the guard flag for this
                        // load's direction is released, so later loads can run.
                        if(mActivity==null) {
                            if(item2.direction == 10101)
                                isUp2DownComplete = true;
                            else
                                isDown2UpComplete = true;
                            return;
                        }

                        // While the sentinel row is showing, load-more stays off until that row is
                        // clicked.
                        if (showSeeMore) {
                            commonListView.closeFootView();
                            commonListView.setAutoLoadMore(false);
                            commonListView.setCanLoadMore(false);
                        }

                        if (NoticeManager.getNoticeManager()
                                .getChatMessage() == 0) {

                            // let the main activity hide the message tab point
                            Intent intent = new Intent("ACTION_MAIN_MESSAGE_TAB_GONE_POINT");
                            mActivity.sendBroadcast(intent);
                        }

                        // Completion goes through the handler, so the pull or footer animation
                        // stops and the direction flag is reset after this callback returns.
                        if(item2.direction == 10101)
                            baseHandler.obtainMessage(95095, commonListView).sendToTarget();
                        else
                            baseHandler.obtainMessage(97097, commonListView).sendToTarget();

                        // A top refresh replaces list, while a bottom load appends to it.
                        if (result.isSuccess()) {
                            if(item2.direction == 10101) {
                                dataSetChange = true;
                                list.clear();
                            }
                            ArrayList<MessageBean> rs = (ArrayList<MessageBean>) result.getResult();

                            list.addAll(rs);

                            boolean autoload = true;
                            // A short server page means no further pages. The sentinel case also
                            // lands here, keeping load-more off.
                            if(showSeeMore || !fullPage){
                                adapter.notifyDataSetChanged();
                                // Posting the reset places it on the handler's queue behind the
                                // notifyDataSetChanged call, so touches stay blocked until then.
                                baseHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataSetChange = false;
                                    }
                                });
                                autoload = false;
                            }else if(list!=null){
                                adapter.notifyDataSetChanged();
                                baseHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataSetChange = false;
                                    }
                                });
                                int n = list.size();
                                if(n>0){
                                    PositionIterator lastPositionIterator = (PositionIterator)list.get(n-1);
                                    autoload = lastPositionIterator.next()?true:false;
                                }
                            }

                            commonListView.setAutoLoadMore(autoload);
                            commonListView.setCanLoadMore(autoload);


                        } else {
                            //提示信息
                            if (result.isShow()) {
                                String msg1 = (String) result.getResult();
                                showToast(msg1);
                            }
                        }
                    }
                }.execute();
            }
        }
    };

    /**
     * Serves list and picks among three row kinds: the sentinel footer, the type 4/8 layout and
     * the layout for all other types.
     */
    class MessageListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Only types 2, 16 and 32 are clickable; the sentinel row and types 4 and 8 are not.
         */
        @Override
        public boolean isEnabled(int position) {
            MessageBean item = (MessageBean)getItem(position);
            int type = item.getType();
            return type == 2 || type == 16 || type == 32;
        }

        /**
         * Maps sentinel → 0, types 4 or 8 → 1, everything else → 2. These values must stay below
         * getViewTypeCount so that recycled views match the layout that getView expects.
         */
        @Override
        public int getItemViewType(int position) {
            MessageBean item = (MessageBean)getItem(position);
            int type = item.getType();
            return type == Integer.MIN_VALUE ? 0 : (type==4||type==8)?1:2;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            MessageBean item = (MessageBean)getItem(i);
            int type = item.getType();

            // Inflates only when nothing is recycled; a recycled view already has the right layout
            // because it comes from the same view type.
            if(convertView==null){
                LayoutInflater inflater = ((LayoutInflater) viewGroup.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

                if(type == Integer.MIN_VALUE) {
                    convertView = inflater.inflate(R.layout.see_more_footer, viewGroup, false);
                	// Clicking "see more" swaps the cut list for the saved full page and turns
                	// load-more back on.
                	convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            list.clear();
                            list.addAll(messages);

                            commonListView.setAutoLoadMore(true);
                            commonListView.setCanLoadMore(true);

                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                else
                convertView = (type==4||type==8) ? inflater.inflate(R.layout.message_item2, viewGroup, false) :  inflater.inflate(R.layout.message_item1, viewGroup, false);
            }

            // The sentinel row carries no message, so only real rows are bound through
            // MessageView.
            if(type != Integer.MIN_VALUE){
                MessageView item2 = (MessageView)convertView;
                item2.set(item);
            }

            return convertView;
        }
    }

    /**
     * Reloads only when the notice manager reports new messages.
     */
    public void onDisplay() {
        int m = NoticeManager.getNoticeManager().getNewMessage();
        if(m>0)
            load();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_privatechat, null);
        commonListView = (CommonListView)findView(R.id.listView);
        // Type 2 opens the feed detail screen; types 16 and 32 open the post detail screen with
        // the comment id; other types do nothing.
        commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,int i, long l) {

                MessageView messageView = (MessageView)view;
                MessageBean messageBean = messageView.get();

                int type = messageBean.getType();

                if(type == 2){
                    int feed_id = messageBean.getFeed_id();
                    Intent intent = new Intent(getActivity(), FeedDetailListActivity.class);
                    intent.putExtra("FEED_ID", feed_id);
                    startActivity(intent);
                }else if(type==16||type==32){
                    int feed_id = messageBean.getFeed_id();
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    intent.putExtra("ID", feed_id);
                    intent.putExtra("cmt_id", messageBean.getCmt_id());
                    startActivity(intent);
                }
            }
        });

        commonListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return dataSetChange;
            }});

        commonListView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });

        commonListView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // The next page starts from the last row's position, or from 0 when the list is
                // empty; the flag stops a second load-more while one is running.
                if (isDown2UpComplete) {
                    isDown2UpComplete = false;
                    int last = 0;
                    int n = adapter.getCount();
                    if (n > 0) {
                        PositionIterator positionIterator = (PositionIterator) adapter.getItem(n - 1);
                        last = positionIterator.getPosition();
                    }

                    Item item = new Item();
                    item.position = last;
                    // 20202: load more from the bottom
                    item.direction = 20202;

                    baseHandler.obtainMessage(30303, item).sendToTarget();
                }
            }
        });

        adapter = new MessageListAdapter();
        commonListView.setAdapter(adapter);

        return currentView;
    }

    /**
     * Carries a load request's start position and direction, and defaults to a top refresh.
     */
    public class Item {
        public int position;
        public int direction = 10101;
    }
}
