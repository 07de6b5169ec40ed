/*
 * ViewPager that advances itself on a main-thread Handler: startAutoScroll posts scrollTask, which
 * moves one page and reposts itself every interval ms until stopAutoScroll. Detaching from the
 * window drops the pending task, and reattaching reposts it if auto-scroll is still on, so a pager
 * that is out of view stops turning.
 */
package com.android.ignite.ui.view.loopviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播: a ViewPager that, once started, turns to the next page every interval ms and goes back to
 * the first page after the last one.
 */
public class AutoLoopViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval;
    private boolean autoScroll;

    /**
     * Reposts itself even with fewer than two pages, so pages added later start turning without
     * another start call. For example, with 3 pages and current item 2, next is (2 + 1) % 3 = 0,
     * set without animation.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = (getCurrentItem() + 1) % count;
                // Back to the first page without sliding across all pages.
                setCurrentItem(next, next != 0);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoLoopViewPager(Context context) {
        super(context);
    }

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts turning the pages, one every interval ms. */
    public void startAutoScroll(int interval) {
        this.interval = interval;
        autoScroll = true;
        // Removing first keeps only one task queued when start is called again, for example with a
        // new interval.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, interval);
        }
    }
}
