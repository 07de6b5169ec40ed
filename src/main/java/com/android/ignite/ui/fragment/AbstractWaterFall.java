/*
 * Base fragment for list screens backed by an XListView. Subclasses supply the list and the
 * request URL. setEvents attaches refresh, load-more and item-click listeners to that list, and
 * requestData sends a GET with the given parameters.
 */
package com.android.ignite.ui.fragment;

import android.view.View;

import com.android.ignite.ui.customView.recyView.PLA_AdapterView;
import com.android.ignite.ui.customView.recyView.XListView;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.MyAsyncHttpClient;

import java.util.HashMap;

public abstract class AbstractWaterFall extends AggressiveBaseFragment {

    private HashMap<String,Object> map;

    @Override
    public void setEvents() {
        getMyListView().setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });
        getMyListView().setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Called on each requestData, so a subclass may return a different URL per call.
     */
    public abstract String getRequestUrl();
    public abstract XListView getMyListView();

    /**
     * Keeps the parameters in map, then sends them to getRequestUrl() through MyAsyncHttpClient.
     * onException and onFailure defer to BaseAHRHandler.
     */
    public void requestData(HashMap<String,Object> map){
        this.map=map;
        MyAsyncHttpClient.get(getRequestUrl(), map, new BaseAHRHandler() {
            @Override
            public void onSuccess(String responseString) throws Exception {

            }

            @Override
            public void onException(String responseString) {
                super.onException(responseString);
            }

            @Override
            public void onFailure(int errType) {
                super.onFailure(errType);
            }
        });
    }

}
