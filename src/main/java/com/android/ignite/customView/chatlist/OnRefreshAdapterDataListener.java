package com.android.ignite.customView.chatlist;

/**
 * 刷新adapter接口
 */
public interface OnRefreshAdapterDataListener {

    /**
     * 刷新
     */
    public void refreshData();
}
