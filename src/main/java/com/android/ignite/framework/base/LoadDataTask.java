/*
 * Loads one page of list rows off the UI thread and merges them into the activity's list when
 * done. loadData calls the activity's getData(params) and wraps the rows or an error text in a
 * Result. handleResult first posts the refresh-complete or load-more-complete code, then on
 * success clears the data for a refresh, appends the rows, notifies the adapter and decides
 * whether another page may load. A page shorter than page_size, or a last row whose
 * PositionIterator.next() is false, turns load-more off.
 */
package com.android.ignite.framework.base;

import android.os.AsyncTask;

import com.android.ignite.R;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.TextViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class LoadDataTask extends AsyncTask<CommonListView, Void, Result>{
    final ActivityMessageHandler handler;
    final BaseRefreshListActivity.PageParams params;
    /**
     * Set on the background thread in loadData and read in handleResult, so it is only valid once
     * the task has run.
     */
    private CommonListView listView;

    LoadDataTask(ActivityMessageHandler handler, BaseRefreshListActivity.PageParams params) {
        this.handler = handler;
        this.params = params;
    }

    /**
     * params[0] is the list passed to execute.
     */
    protected Result loadData(CommonListView... params) {
        listView = params[0];
        Result result = new Result();
        try {
            // getData with PageParams performs the load; the no-argument getData() used below
            // returns the displayed list that rows are merged into.
            List res = handler.activity.getData(this.params);
            result.setResult(res);
        } catch (Exception ex) { // 捕获异常；
            // On failure the result holds a String message instead of a list.
            result.setSuccess(false);
            if(ex instanceof APPException)
                result.setShow(((APPException)ex).isShowError());     //是否显示错误信息由异常决定
            if(ex instanceof IOException)                           //捕获异常属于网络异常
                result.setResult(handler.activity.getString(R.string.net_exception));
            else
                result.setResult(TextViewUtil.getString(handler.activity.getBaseContext(), ex.getMessage()));
        }
        return result;
    }

    protected void handleResult(Result result) {
        handler.activity.setProcess(false);
        super.onPostExecute(result);

        // 首次加载或者下拉刷新数据
        if (params.defaultCode == 10101) {
            // defaultCode 10101 is what PullDownRefreshListener sets. The complete message is
            // posted before success is checked, so a failed load still reopens the pull gesture.
            handler.activity.baseHandler.obtainMessage(95095, listView).sendToTarget();
        } else {
            handler.activity.baseHandler.obtainMessage(97097, listView).sendToTarget(); // 更新界面
        }

        // 获取数据成功, 更新界面
        if (result.isSuccess()) {

            // A refresh replaces the data; dataSetChange is raised first so touches stay blocked
            // until the posted reset runs.
            if (params.defaultCode == 10101) {
                //下拉刷新数据更新
                handler.activity.dataSetChange = true;
                handler.activity.getData().clear();
            }

            // A successful result is expected to hold an ArrayList.
            ArrayList resList = (ArrayList) result.getResult();
            handler.activity.getData().addAll(resList);

            // Example: page_size 10 with 7 rows returned means no further page, so load-more is
            // switched off.
            if (resList.size() < handler.activity.page_size) { // 数据行小于最大设置
                //如果下拉刷新的数据小于最大请求数,则说明没有更多数据
                handler.activity.getDataSuccess(handler.activity.getData());
                handler.activity.getListAdapter(listView).notifyDataSetChanged();
                //未满一页，不再加载数据
                handler.activity.baseHandler.post(new ClearDataSetChangeOnEnd(this));
                listView.setAutoLoadMore(false);
                listView.setCanLoadMore(false);
            } else {
                if (handler.activity.getData() != null) {
                    handler.activity.getDataSuccess(handler.activity.getData());
                    handler.activity.getListAdapter(listView).notifyDataSetChanged();
                    // The reset is posted rather than run now, so it happens after the current
                    // message has finished.
                    handler.activity.baseHandler.post(new ClearDataSetChangeOnMore(this));
                    // For a full page the last row decides: rows must implement PositionIterator,
                    // and next() returning false disables load-more even though the page was full.
                    int count = handler.activity.getData().size();
                    if (count > 0 &&
                            !((PositionIterator) handler.activity.getData().get(count - 1)).next()) {
                        listView.setAutoLoadMore(false);
                        listView.setCanLoadMore(false);
                    } else {
                        listView.setAutoLoadMore(true);
                        listView.setCanLoadMore(true);
                    }
                } else {
                    listView.setAutoLoadMore(true);
                    listView.setCanLoadMore(true);
                }
            }
        } else {
            // 提醒错误
            handler.activity.getDataFail(result);
        }
    }

    @Override
    protected Result doInBackground(CommonListView... params) {
        //开启任务
        return loadData(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        //任务结束自动回调
        handleResult(result);
    }
}
