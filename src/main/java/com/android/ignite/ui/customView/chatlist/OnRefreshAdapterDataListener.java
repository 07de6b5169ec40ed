package com.android.ignite.ui.customView.chatlist;

/**
 * 刷新adapter接口
 */
public interface OnRefreshAdapterDataListener {

    /**
     * 刷新
     */
    public void refreshData();
}
