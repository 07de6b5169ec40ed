/*
 * Zooming works on the header's layout height. The first MOVE with the scroll at the top records
 * the header's layout height and real height. Later MOVEs set the layout height to the real height
 * plus half the pull. UP or CANCEL animates the header back and then restores the recorded layout
 * height. Moves consumed while zooming never reach the ScrollView.
 */
package com.android.ignite.ui.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 顶部可下拉放大的 ScrollView：滚到顶部后继续下拉，setScaleLayoutView 指定的头部 View 随之变高，
 * 松手后弹回原来的高度。
 */
public class PullToZoomView extends ScrollView {

    /** 下拉距离与头部增高之比 */
    private static final float ZOOM_RATIO = 0.5f;

    private View mScaleView;
    /**
     * The header's own LayoutParams height, which may be a constant such as WRAP_CONTENT. It is
     * put back when the zoom ends so the header sizes itself as before.
     */
    private int mOriginalLayoutHeight;
    /**
     * Measured pixel height at the start of a zoom; it is both the base for growing and the end
     * value of the spring-back.
     */
    private int mOriginalHeight;
    private boolean mScaling;
    private float mStartY;

    public PullToZoomView(Context context) {
        super(context);
    }

    public PullToZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 设置下拉时放大的头部 View */
    public void setScaleLayoutView(View view) {
        mScaleView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mScaleView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (!mScaling) {
                        if (getScrollY() == 0) {
                            mScaling = true;
                            // The pull is measured from this first MOVE at the top, not from DOWN,
                            // so the header grows from its own height with no jump.
                            mStartY = ev.getY();
                            ViewGroup.LayoutParams lp = mScaleView.getLayoutParams();
                            mOriginalLayoutHeight = lp.height;
                            mOriginalHeight = mScaleView.getHeight();
                        }
                    } else {
                        // Pulling 100px below the start gives a distance of 50 and a header 50px
                        // taller.
                        int distance = (int) ((ev.getY() - mStartY) * ZOOM_RATIO);
                        if (distance > 0) {
                            setScaleHeight(mOriginalHeight + distance);
                            return true;
                        }
                        // 往上推回原位后交还给 ScrollView 滚动
                        setScaleHeight(mOriginalHeight);
                        restoreLayoutHeight();
                        mScaling = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mScaling) {
                        mScaling = false;
                        springBack();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setScaleHeight(int height) {
        ViewGroup.LayoutParams lp = mScaleView.getLayoutParams();
        lp.height = height;
        mScaleView.setLayoutParams(lp);
    }

    private void restoreLayoutHeight() {
        ViewGroup.LayoutParams lp = mScaleView.getLayoutParams();
        lp.height = mOriginalLayoutHeight;
        mScaleView.setLayoutParams(lp);
    }

    private void springBack() {
        int current = mScaleView.getLayoutParams().height;
        // When the header is not taller than it started, there is nothing to animate, so the
        // recorded layout height is restored at once.
        if (current <= mOriginalHeight) {
            restoreLayoutHeight();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(current, mOriginalHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // The last frame carries the end value; at that point the recorded layout height
                // replaces the fixed pixel height.
                if (value == mOriginalHeight) {
                    restoreLayoutHeight();
                } else {
                    setScaleHeight(value);
                }
            }
        });
        animator.start();
    }
}
