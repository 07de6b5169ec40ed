/*
 * Replaces the height the parent offers with a near-unlimited AT_MOST bound before
 * FamiliarRecyclerView measures, so the content height, not the parent's, limits the view.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.util.AttributeSet;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

/**
 * 不自己滚动、高度撑开显示全部条目的 FamiliarRecyclerView，用于放在 ScrollView 里。
 */
public class NoScrollRecyclerView extends FamiliarRecyclerView {

    public NoScrollRecyclerView(Context context) {
        super(context);
    }

    public NoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits next to the two mode bits of a
        // MeasureSpec.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
