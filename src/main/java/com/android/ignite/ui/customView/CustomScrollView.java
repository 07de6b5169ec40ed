/*
 * Turns a downward drag at the top of the scroll range into distance reports to a DragListener,
 * and consumes those moves so the content does not scroll. Once a drag has started, it keeps
 * reporting moves, upward ones included, for as long as scrollY stays 0 and the finger stays down.
 * Lifting the finger or a cancel ends it with Float.MIN_VALUE.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 滚到顶部后继续下拉时，把每次的下拉距离交给 DragListener；松手时传 Float.MIN_VALUE 表示复位。
 */
public class CustomScrollView extends ScrollView {

    private DragListener mDragListener;
    private float mLastY;
    private boolean mDragging;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragListener(DragListener dragListener) {
        mDragListener = dragListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The start point is also recorded here because a child may take the DOWN, so
            // onTouchEvent never sees it; the first MOVE then measures from this point.
            mLastY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = ev.getY();
                    float distance = y - mLastY;
                    mLastY = y;
                    // For example, at the top a 10 px move down reports 10, and a later 4 px move
                    // up reports -4 because a drag is in progress. Away from the top, ScrollView
                    // scrolls as usual.
                    if (getScrollY() == 0 && (distance > 0 || mDragging)) {
                        mDragging = true;
                        mDragListener.drag(distance);
                        // Consuming the move keeps ScrollView from also scrolling the content.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        mDragging = false;
                        mDragListener.drag(Float.MIN_VALUE);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** 下拉距离监听，Float.MIN_VALUE 表示松手复位 */
    public interface DragListener {
        void drag(float yDistance);
    }
}
