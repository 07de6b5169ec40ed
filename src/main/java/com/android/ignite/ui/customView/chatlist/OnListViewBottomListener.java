package com.android.ignite.ui.customView.chatlist;

/**
 * 监听listView是否到达底部
 */
public interface OnListViewBottomListener {

    /**
     * 获取listView是否到达底部
     */
    public boolean getIsListViewToBottom();
}
