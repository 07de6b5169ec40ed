/*
 * A base list screen that loads rows for a pull-to-refresh and load-more list by passing coded
 * messages through one Handler. Pull and load-more listeners post a load request carrying an Item.
 * The handler runs getData(Item) in an AsyncTask, merges the rows into the shared list, and queues
 * a completion message that stops the list's spinner and clears the pending flag. A refresh
 * empties the list first. Load-more is turned off when a page comes back short or when the last
 * row's cursor reports no next row. onCreate builds the list and then asks for a manual refresh.
 */
package com.android.ignite.framework.base;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.BitmapUtils;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 上下拉刷新，adapter和data的抽象类
 * 
 */
public abstract class PullListActivity extends BaseActivity {
    /**
     * Set once from getAdapter() in initListView; after a load, the adapter that gets notified is
     * the one the list view holds, found through getListAdapter.
     */
    protected BaseAdapter adapter;
    /**
     * The list found under android.R.id.list; it is used whenever a message carries no list view
     * of its own.
     */
    protected CommonListView commonListView;
    /** 加载数据的条数 */
    protected int page_size = 200;
    /** 下拉刷新 */
    protected boolean isUp2DownComplete = true;
    /** 上拉加载更多 */
    protected boolean isDown2UpComplete = true;
    /**
     * True from the moment a refresh clears the list until a posted runnable runs after
     * notifyDataSetChanged; the touch listener returns it, so touches are consumed during that
     * window.
     */
    private boolean dataSetChange = false;
    /**
     * One backing list shared by every load and returned by getData(), so an adapter that reads
     * getData() sees the merged rows.
     */
    protected ArrayList list = new ArrayList();
    /**
     * Cleared after each load and in onPause; nothing in this class sets it to true.
     */
    private boolean process;
    private PullListener pullListener;
    // 子类需要修改业务逻辑操作推荐使用这个message
    protected Handler baseHandler = new Handler() {

        // Dispatches on what: 4443 dialog, 95095 refresh done, 97097 load-more done, 93093 manual
        // refresh, 30303 load; every other code goes to the activity's handleMessage hook.
        @Override
        public void handleMessage(final Message msg) {
            // 4443: a confirm dialog; arg1 is the message its positive button sends
            if (msg.what == 4443) {
                final int yes_what = msg.arg1;

                final int arg2 = msg.arg2;
                Object yes_obj = null;
                Object no_obj = null;
                String message = null;
                String yes_text = null;
                String no_text = null;
                String title = null;
                // The array form needs entries 0 to 2; entries 3 to 5 are optional. For a
                // four-entry array, yes_text is set, reading index 4 throws and is caught, and
                // no_text and title keep their defaults.
                if (msg.obj instanceof Object[]) {
                    message = ((Object[]) msg.obj)[0].toString();
                    yes_obj = ((Object[]) msg.obj)[1];
                    no_obj = ((Object[]) msg.obj)[2];
                    try {
                        yes_text = ((Object[]) msg.obj)[3].toString();
                        no_text = ((Object[]) msg.obj)[4].toString();
                        title = ((Object[]) msg.obj)[5].toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without an array, obj must be a String or null.
                    message = (String) msg.obj;
                }
                // the positive button resends yes_what with yes_obj
                String temp = TextUtils.isEmpty(yes_text) ? getString(R.string.yes) : yes_text;
                // Empty or missing texts fall back to the string resources.
                String temp2 = TextUtils.isEmpty(no_text) ? getString(R.string.no) : no_text;
                final String toast = TextUtils.isEmpty(title) ? getString(R.string.alert_title) : title;
                final Object yes_obj_final = yes_obj;

                new CustomAlertDialog(PullListActivity.this, CustomAlertDialog.DialogStyle.ALERT)
                    .setMessage(message)
                    .setCustomTitle(toast)
                    .setPositiveButton(temp, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Any what but this handler's own codes reaches handleMessage(Message)
                            // carrying the positive-button object.
                            baseHandler.obtainMessage(yes_what, yes_obj_final).sendToTarget();
                        }
                    })
                    .setNegativeButton(temp2, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button only closes the dialog and sends nothing.
                            dialog.dismiss();

                        }
                    })
                    .show();
            } else if (msg.what == 95095) {
                // 下拉刷新完成
                ((CommonListView)msg.obj).onRefreshComplete();
                // Reopens the guard in onRefresh so the next pull is accepted.
                isUp2DownComplete = true;
            } else if (msg.what == 97097) {
                // 上拉加载完成
                ((CommonListView)msg.obj).onLoadMoreComplete();
                isDown2UpComplete = true;
            } else if (msg.what == 93093) {
                // 手动触发下拉刷新
                CommonListView listView = ((CommonListView)msg.obj);
                // upLoading sends an empty message, so obj is null and the default list is used.
                if (listView == null) listView = commonListView;
                listView.pull2RefreshManually();
            } else if (msg.what == 30303) {
                // 加载数据
                if (beforeLoading()) {
                    Item item = (Item)msg.obj;
                    if (item == null) {
                        // A missing Item becomes a refresh at position 0, because direction
                        // defaults to 10101.
                        item = new Item();
                    }
                    final Item item2 = item;
                    CommonListView param = commonListView;
                    // The target list comes from item.obj when that is a CommonListView; otherwise
                    // the default list is used.
                    if (item2.obj != null && item2.obj instanceof CommonListView) {
                        param = (CommonListView)item2.obj;
                    }

                    new AsyncTask<CommonListView, Void, Result>() {
                        private CommonListView listView;

                        @Override
                        protected Result doInBackground(CommonListView... args) {
                            // Kept in a field so onPostExecute, which runs on the main thread,
                            // notifies the same list.
                            listView = args[0];
                            Result result = new Result();
                            // Any exception turns into an unsuccessful Result whose payload is a
                            // message string: the network text for IOException, otherwise the
                            // exception message passed through TextViewUtil. Only APPException
                            // sets the show flag here.
                            try {
                                // 这一步耗时操作 在子类实现.
                                ArrayList dataSet = getData(item2);
                                result.setResult(dataSet);
                            } catch (Exception e) {
                                result.setSuccess(false);
                                if (e instanceof APPException) {
                                    result.setShow(((APPException)e).isShowError());
                                }
                                if (e instanceof IOException) {
                                    String message = getString(R.string.net_exception);

                                    result.setResult(message);
                                } else {
                                    String message = TextViewUtil.getString(getBaseContext(),e.getMessage());
                                    result.setResult(message);
                                }
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(Result result) {
                            setProcess(false);
                            super.onPostExecute(result);
                            // These completion messages are queued on the same main-thread
                            // handler, so the spinner stops and the guard reopens only after this
                            // method has merged the data.
                            if (item2.direction == 10101) {
                                Message message = baseHandler.obtainMessage(95095,listView);
                                message.sendToTarget();
                            } else {
                                Message message = baseHandler.obtainMessage(97097,listView);
                                message.sendToTarget();
                            }

                            boolean mCanLoadMore = true;
                            if (result.isSuccess()) {
                                if (item2.direction == 10101) {
                                    // A successful refresh replaces the rows; a failed one falls
                                    // through to getDataFail and leaves the old rows in place.
                                    dataSetChange = true;
                                    getData().clear();
                                }
                                // getData(Item) must return a non-null ArrayList, or addAll
                                // throws.
                                ArrayList data = (ArrayList)result.getResult();
                                getData().addAll(data);
                                // A short page means nothing more to fetch. With page_size 200, a
                                // page of 150 rows disables load-more; a page of exactly 200 goes
                                // on to the cursor check.
                                if (data.size() < page_size) {
                                    mCanLoadMore = false;
                                    getDataSuccess(getData());
                                    getListAdapter(listView).notifyDataSetChanged();
                                    // Posting defers clearing the flag until the messages already
                                    // queued have run, so touches stay blocked through the adapter
                                    // update.
                                    baseHandler.post(new Runnable() {
                                        public void run() {
                                            dataSetChange = false;
                                        }
                                    });

                                } else {
                                    if (getData() != null) {
                                        getDataSuccess(getData());
                                        getListAdapter(listView).notifyDataSetChanged();
                                        baseHandler.post(new Runnable() {
                                            public void run() {
                                                dataSetChange = false;
                                            }
                                        });
                                        int current = getData().size();

                                        if (current > 0) {
                                            // On a full page, the last row must implement ICursor;
                                            // when next() returns false, load-more is disabled.
                                            ICursor cursor = (ICursor)getData().get(current - 1);
                                            if (!cursor.next()) {
                                                mCanLoadMore = false;

                                            }
                                        }
                                    }
                                }
                                // Both automatic and manual load-more follow the same decision.
                                listView.setAutoLoadMore(mCanLoadMore);
                                listView.setCanLoadMore(mCanLoadMore);
                            } else {
                                getDataFail(result);
                            }
                        }
                    }.execute(param);
                } else {
                    // A dropped request still completes, so the pending flag is set again.
                    Item item = (Item)msg.obj;
                    CommonListView listView = commonListView;
                    if (item != null && item.obj instanceof CommonListView) {
                        listView = (CommonListView)item.obj;
                    }
                    // A null Item counts as a refresh, matching the default direction.
                    baseHandler.obtainMessage(item == null || item.direction == 10101 ? 95095 : 97097, listView).sendToTarget();
                }
            } else {
                // Forwards the other codes, including yes_what from the dialog, to the overridable
                // hook.
                PullListActivity.this.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before upLoading, because the 93093 message falls back to
        // commonListView.
        initListView();
        upLoading();
    }


    protected void upLoading() {
        baseHandler.sendEmptyMessage(93093);
    }


    @Override
    protected void findViews() {


    }

    @Override
    protected void setEvents() {

    }

    @Override
    protected void initDatas() {

    }

    /**
     * Lists that have header or footer views wrap their adapter in a HeaderViewListAdapter; this
     * unwraps it to reach the BaseAdapter. Any other adapter type fails the cast.
     */
    private BaseAdapter getListAdapter(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        BaseAdapter baseAdapter = null;
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) adapter;
            ListAdapter wrappedAdapter = listAdapter.getWrappedAdapter();
            baseAdapter = (BaseAdapter) wrappedAdapter;
        } else {
            baseAdapter = (BaseAdapter) adapter;
        }
        return baseAdapter;
    }

    /**
     * Receives every message code that baseHandler does not handle itself; it does nothing by
     * default.
     */
    protected void handleMessage(final Message msg) {

    }

    protected void initListView() {
        // The layout must contain a CommonListView with the id android.R.id.list.
        commonListView = (CommonListView)findViewById(android.R.id.list);
        adapter = getAdapter();
        commonListView.setAdapter(adapter);

        // 数据刷新期间屏蔽触摸
        commonListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the list ignores touches while
                // dataSetChange is set.
                return dataSetChange;
            }
        });
        setFreshListener(commonListView);
    }

    /**
     * Can be called for extra list views; each listener keeps its own list view, but the two
     * completion flags are shared by all of them.
     */
    protected void setFreshListener(CommonListView _listView) {
        RefreshListener refreshListener = new RefreshListener() {

            @Override
            public void onRefresh() {

                // Ignores new pulls until the 95095 completion message resets the flag.
                if (isUp2DownComplete) {
                    if (pullListener != null) {
                        pullListener.onRefreshDown();
                    }
                    isUp2DownComplete = false;
                    Item item = new Item();
                    item.position = 0;
                    item.obj = listView;
                    item.direction = 10101;
                    baseHandler.obtainMessage(30303, item).sendToTarget();
                }
            }
        };
        // The list is assigned after creation because it is a field of the abstract listener
        // class.
        refreshListener.listView = _listView;

        _listView.setOnRefreshListener(refreshListener);

        LoadMoreListener loadMoreListener = new LoadMoreListener() {

            @Override
            public void onLoadMore() {

                // Ignores new load-more requests until the 97097 completion message resets the
                // flag.
                if (isDown2UpComplete) {

                    if (pullListener != null) {
                        pullListener.onRefreshUp();
                    }
                    isDown2UpComplete = false;
                    // The page position comes from the last adapter row's cursor, or 0 when the
                    // adapter is empty. If the last row reports position 3, the request carries
                    // position 3 with direction 20202.
                    int currentPage = 0;
                    BaseAdapter listAdapter = getListAdapter(listView);
                    if (listAdapter.getCount() > 0) {
                        ICursor cursor = (ICursor)listAdapter.getItem(listAdapter.getCount() - 1);
                        currentPage = cursor.getPosition();
                    }
                    Item item = new Item();
                    item.position = currentPage;
                    item.obj = listView;
                    item.direction = 20202;
                    baseHandler.obtainMessage(30303, item).sendToTarget();
                }
            }

        };
        loadMoreListener.listView = _listView;

        _listView.setOnLoadListener(loadMoreListener);
    }

    /**
     * Override to veto a load; a vetoed load still completes the pending request.
     */
    protected boolean beforeLoading(){
        return true;
    }
    public boolean isProcess() {
        return process;
    }

    public void setProcess(boolean process) {
        this.process = process;
    }

    public void setPullListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Recycles bitmaps under the content view; any failure is ignored, and a GC is
            // requested either way.
            View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            BitmapUtils.recycleView(rootView);
        } catch (Exception e) {
        } finally {
            System.gc();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the process flag when the screen leaves the foreground.
        setProcess(false);
    }

    /**
     * Shows the failure string only when the Result's show flag is set.
     */
    protected void getDataFail(final Result result) {
        if (result.isShow()) {
            String msg = (String) result.getResult();
            showToast(msg);
        }

    }

    /**
     * Called on the main thread with the whole shared list after each successful load, before the
     * adapter is notified.
     */
    protected void getDataSuccess(final ArrayList data) {

    }


    /**
     * Called once, from initListView.
     */
    public abstract BaseAdapter getAdapter();

    /**
     * Runs on a background thread inside doInBackground. It receives the request's direction
     * (10101 refresh, 20202 load-more) and position, and returns only the new rows; the base class
     * merges them.
     */
    public abstract ArrayList getData(final Item item) throws Exception;


    protected ArrayList getData() {
        return list;
    }


    /**
     * Carries the list view that its completion messages should target.
     */
    abstract class RefreshListener implements CommonListView.OnRefreshListener {
        protected CommonListView listView;

    }

    abstract class LoadMoreListener implements CommonListView.OnLoadMoreListener {
        protected CommonListView listView;

    }

    static public interface PullListener {
        void onRefreshUp();
        void onRefreshDown();
    }


    /**
     * A load request: position is the cursor position for load-more, obj is the target list, and
     * direction is 10101 for refresh or 20202 for load-more, with refresh as the default.
     */
    public class Item {
        public int position;
        public Object obj;
        public int direction = 10101;
    }
}
