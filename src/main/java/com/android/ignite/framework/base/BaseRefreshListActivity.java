/*
 * Base for list screens built on CommonListView, extending the http-package BaseActivity. onCreate
 * finds the list at android.R.id.list, attaches the subclass adapter, a TouchBlockListener, a
 * pull-down refresh listener and a pull-up load-more listener, and then posts message 93093 to
 * baseHandler. Subclasses supply getAdapter and getData(PageParams) and can override
 * getDataSuccess and getDataFail; none of these is called within this class. The class also offers
 * helpers for the backing list and for unwrapping header-wrapped adapters.
 */
package com.android.ignite.framework.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.ignite.model.bo.register.Result;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.BitmapUtils;
import com.android.ignite.utils.http.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;

public abstract class BaseRefreshListActivity extends BaseActivity {


    /**
     * Set only by initListView. It stays null until onCreate has run.
     */
    public CommonListView commonListView;
    public BaseAdapter adapter;

    /**
     * Default page size offered to subclasses; nothing in this class reads it.
     */
    protected int page_size = 200;

    protected boolean isUp2DownComplete = true;

    protected boolean isDown2UpComplete = true;

    boolean dataSetChange = false;

    /**
     * This class's own private flag. onPause clears it.
     */
    private boolean process;


    /**
     * The view with id android.R.id.list must be a CommonListView, or the cast fails. This runs
     * right after super.onCreate.
     */
    protected void initListView() {
        commonListView = (CommonListView) findViewById(android.R.id.list);
        adapter = getAdapter();
        commonListView.setAdapter(adapter);
        commonListView.setOnTouchListener(new TouchBlockListener(this));
        setFreshListener(commonListView);
    }

    /**
     * 参数
     */
    public class PageParams {
        /**
         * 请求页
         */
        public int pageIndex;

        public int defaultCode = 10101;

        /**
         * 额外参数
         */
        public Object extra;
    }

    /**
     * 原始数据
     */
    public ArrayList list = new ArrayList<Object>();

    protected ArrayList getData() {
        // Returns the live list and not a copy, so changes made by callers show up directly in
        // list.
        return list;
    }

    PullListener pullListener;

    public interface PullListener {
        /**
         * 向下刷新
         */
        void onRefreshDown();

        /**
         * 向上刷新
         */
        void onRefreshUp();
    }

    public void setPullListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }

    /**
     * Each listener receives the list view through its field after construction, so the listeners
     * can act on this list view when they fire.
     */
    protected void setFreshListener(CommonListView listView) {

        RefreshListener pullDownRefreshListener = new PullDownRefreshListener(this);
        pullDownRefreshListener.listView = listView;

        listView.setOnRefreshListener(pullDownRefreshListener);

        LoadMoreListener loadMoreListener = new PullUpLoadMoreListener(this);
        loadMoreListener.listView = listView;

        listView.setOnLoadListener(loadMoreListener);
    }

    abstract class RefreshListener implements CommonListView.OnRefreshListener {
        protected CommonListView listView;
    }

    abstract class LoadMoreListener implements CommonListView.OnLoadMoreListener {
        protected CommonListView listView;
    }


    /**
     * 是否可以加载数据
     */
    protected boolean beforeLoading() {
        return true;
    }

    protected void upLoading() {
        // Queues the code on baseHandler, so loading starts from message handling and not from
        // inside onCreate.
        baseHandler.sendEmptyMessage(93093);
    }

    /**
     * 获取适配器
     */
    public abstract BaseAdapter getAdapter();

    /**
     * 获取数据
     */
    public abstract ArrayList getData(PageParams params) throws Exception;

    protected void getDataSuccess(ArrayList list) {

    }

    /**
     * Shows a toast only when the result is marked for display. getResult() must return a String
     * in that case, or the cast throws.
     */
    protected void getDataFail(Result result) {
        if (result.isShow()) {
            showToast((String) result.getResult());
        }

    }

    @Override
    protected void setEvents() {
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListView();
        upLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears this class's own process flag after the parent's pause handling.
        setProcess(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Recycles the bitmaps under the content view after the parent's destroy. Any failure
            // is ignored, and a GC request always follows.
            BitmapUtils.recycleView(getWindow().getDecorView().findViewById(android.R.id.content));
        } catch (Exception e) {
        } finally {
            System.gc();
        }
    }

    public boolean isProcess() {
        return process;
    }

    public void setProcess(boolean process) {
        this.process = process;
    }


    /**
     * Handled by ActivityMessageHandler; upLoading posts through this field.
     */
    public Handler baseHandler = new ActivityMessageHandler(this);

    protected void handleMessage(Message msg) {

    }

    /**
     * ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added, so
     * the original adapter is taken back out here. A null adapter yields null, and an adapter that
     * is not a BaseAdapter throws ClassCastException.
     */
    final BaseAdapter getListAdapter(ListView paramListView) {
        ListAdapter localListAdapter = paramListView.getAdapter();
        BaseAdapter localBaseAdapter = null;
        if ((localListAdapter instanceof HeaderViewListAdapter))
            try {
                localBaseAdapter = (BaseAdapter) ((HeaderViewListAdapter) localListAdapter).getWrappedAdapter();
            } catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
                localIndexOutOfBoundsException.printStackTrace();
            }
        else
            localBaseAdapter = (BaseAdapter) localListAdapter;
        return localBaseAdapter;
    }


}
