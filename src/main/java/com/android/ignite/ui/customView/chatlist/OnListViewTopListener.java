package com.android.ignite.ui.customView.chatlist;

/**
 * 监听listview是否达到顶部
 */
public interface OnListViewTopListener {

    /**
     * 表示listView是否到达顶部
     */
    public boolean getIsListViewToTop();
}
