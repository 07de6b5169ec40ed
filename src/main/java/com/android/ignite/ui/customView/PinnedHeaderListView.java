/*
 * The pinned header is never added as a child: this list measures it in onMeasure, places it at
 * the top in onLayout and draws it over the rows in dispatchDraw. configureHeaderView asks the
 * adapter which of three states applies for a position and moves or fades the header to match.
 * Without a PinnedHeaderAdapter the header is never shown.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * 可下拉刷新的 ListView，顶部固定显示当前分组的标题（PinnedHeader），下一分组到来时把它推上去。
 * adapter 须实现 PinnedHeaderAdapter。
 */
public class PinnedHeaderListView extends CustomListView {

    private static final int MAX_ALPHA = 255;

    /**
     * Null when the current adapter does not implement PinnedHeaderAdapter; configureHeaderView
     * then returns at once.
     */
    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Read by dispatchDraw. It keeps its last value when configureHeaderView returns early or
     * finds no first row.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // 标题下面的内容仍要能画出来
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs because, not being a child, nothing else measures
            // it.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // Within this class this is the only caller, so the header follows the first visible
            // row each time the list lays out.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /** 按第一个可见项的位置更新固定标题：隐藏、显示或被推上去 */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        int state = mAdapter.getPinnedHeaderState(position);
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                // Re-laid only when it has moved, for example after being pushed up, not on every
                // call.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                if (firstView == null) {
                    break;
                }
                int bottom = firstView.getBottom();
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;
                // The header slides up by however far the first row's bottom lies above its height
                // and fades in step. A 40px header and a first row ending at 30 give y = -10 and
                // alpha 255*30/40 = 191. Once the row ends at or below 40, it sits at 0 and is
                // opaque.
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows so that it covers them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /** 提供固定标题状态和内容的 adapter */
    public interface PinnedHeaderAdapter {
        /** 不显示固定标题 */
        int PINNED_HEADER_GONE = 0;
        /** 固定标题显示在顶部 */
        int PINNED_HEADER_VISIBLE = 1;
        /** 固定标题正被下一分组推上去 */
        int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);

        /**
         * alpha ranges from 0 to 255 as computed in configureHeaderView; this view only passes it
         * on.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }
}
