/*
 * Hands each new vertical scroll offset to a single ScrollListener after ScrollView's own
 * handling; setting a listener replaces the previous one, and null stops the callbacks.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时把当前的 scrollY 交给 ScrollListener 的 ScrollView。
 */
public class CalorieScrollView extends ScrollView {

    private ScrollListener mScrollListener;

    public CalorieScrollView(Context context) {
        super(context);
    }

    public CalorieScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalorieScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            // Only the new top offset is passed on; the horizontal values and the old values are
            // dropped.
            mScrollListener.onScroll(t);
        }
    }

    /** 滚动监听 */
    public interface ScrollListener {
        void onScroll(int scrollY);
    }
}
