/*
 * Fragment base that inflates the layout id returned by setLayout, then calls findViews, setEvents
 * and initDatas in that order. Subclasses can therefore look up views and register listeners
 * before their data loading starts.
 */
package com.android.ignite.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AggressiveBaseFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = LayoutInflater.from(getActivity()).inflate(setLayout(), null);
        findViews();
        setEvents();
        initDatas();
        return currentView;
    }

    /*
     * 绑定控件Id
     */
    public abstract void findViews();

    /*
     *初始化数据
     */
    public abstract void initDatas();

    /**
     * 设置响应事件
     */
    public abstract void setEvents();

    /**
     * 设置布局文件
     */
    public abstract int setLayout();

}
