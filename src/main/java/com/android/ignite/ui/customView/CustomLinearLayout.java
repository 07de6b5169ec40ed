/*
 * Follows touches passing through to report vertical drags to one DragListener, and follows its
 * own height to report the soft keyboard to any number of SoftKeyboardLsner. Drags are tracked in
 * dispatchTouchEvent, so children still receive every event. Keyboard state is derived in
 * onMeasure by comparing the current height spec with the largest one seen so far.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 能监听竖直拖动和软键盘弹出、收起的 LinearLayout。
 * 拖动时把每次的竖直距离交给 DragListener，拖动后松手传 Float.MIN_VALUE 表示复位；
 * 高度缩到最大高度的 80% 及以下视为软键盘弹出。
 */
public class CustomLinearLayout extends LinearLayout {

    /**
     * The ratio of current to largest height at or below which the keyboard counts as shown.
     */
    private static final float DETECT_ON_SIZE_PERCENT = 0.8f;

    private final List<SoftKeyboardLsner> lsners = new ArrayList<SoftKeyboardLsner>();
    /**
     * The largest height spec seen. It never shrinks, so it stands for the full height without the
     * keyboard.
     */
    private float layoutMaxH = 0;
    private boolean isKeyboardShown = false;

    private DragListener mDragListener;
    /**
     * The system touch slop for this context, in pixels.
     */
    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public CustomLinearLayout(Context context) {
        this(context, null);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener dragListener) {
        mDragListener = dragListener;
    }

    /** 添加键盘监听器 */
    public void addSoftKeyboardLsner(SoftKeyboardLsner lsner) {
        lsners.add(lsner);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDragListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getY();
                    mLastY = mDownY;
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = ev.getY();
                    // A drag starts only after the finger moves more than the slop from the DOWN
                    // point. For example, with a slop of 16, a move to 20 px away starts it.
                    if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        // mLastY follows every MOVE even before the drag starts, so each reported
                        // value is only the step since the last event, not the whole distance.
                        mDragListener.drag(y - mLastY);
                    }
                    mLastY = y;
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
        // Tracking never consumes the event; normal dispatch always follows.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, with a largest height of 1920, a spec of 1500 gives 0.78, which counts as
        // shown; going back to 1920 gives 1.0, which counts as hidden.
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        if (h > layoutMaxH) {
            layoutMaxH = h;
        }
        if (layoutMaxH != 0) {
            float per = h / layoutMaxH;
            // isKeyboardShown makes listeners hear each change only once, not on every measure
            // pass.
            if (!isKeyboardShown && per <= DETECT_ON_SIZE_PERCENT) {
                isKeyboardShown = true;
                for (SoftKeyboardLsner lsner : lsners) {
                    lsner.onSoftKeyboardShow();
                }
            } else if (isKeyboardShown && per > DETECT_ON_SIZE_PERCENT) {
                isKeyboardShown = false;
                for (SoftKeyboardLsner lsner : lsners) {
                    lsner.onSoftKeyboardHide();
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** 竖直拖动监听，Float.MIN_VALUE 表示松手复位 */
    public interface DragListener {
        void drag(float margin);
    }

    /** 软键盘弹出、收起监听 */
    public interface SoftKeyboardLsner {
        void onSoftKeyboardShow();

        void onSoftKeyboardHide();
    }
}
