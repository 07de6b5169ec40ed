/*
 * A LinearLayout that watches touch events passing through it to report downward drags, and
 * watches its own measured height to detect when the soft keyboard opens or closes.
 * dispatchTouchEvent tracks the finger in old_y, cur_y and move, and passes step sizes to the
 * single DragListener before normal dispatch continues. onMeasure compares each height with the
 * tallest one seen so far and notifies every registered SoftKeyboardLsner when the state changes.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.android.ignite.R;
import com.android.ignite.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MyLinearLayout extends LinearLayout {
    private boolean move;
    private float old_y, cur_y;
    private DragListener dragListener;
    private boolean isKeyboardShown = false; // 键盘是否显示的标志位
    private static final float DETECT_ON_SIZE_PERCENT = 0.8F; // 检测键盘启动时高度变化倍数
    private List<SoftKeyboardLsner> lsners = new ArrayList<SoftKeyboardLsner>(); // 事件处理回调
    private float layoutMaxH = 0; // 最大高度
    /**
     * Minimum downward travel before a drag step is reported: 10dp converted to pixels.
     */
    private float distance =DensityUtils.dpToPx(getContext(), 10);
    private boolean drag = true;

    /**
     * Only the attribute-taking constructors read the styleable, so a view built in code keeps
     * drag at true.
     */
    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView, defStyle, 0);
        // first attribute of CustomView: whether dragging is detected
        drag = a.getBoolean(0, true);
        a.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if(drag){
            if (action == MotionEvent.ACTION_DOWN) {
                move = false;
                old_y = ev.getY();
            } else if (action == MotionEvent.ACTION_MOVE) {
                cur_y = ev.getY();
                // Only downward motion counts, and old_y moves only after a step is reported, so
                // small moves add up. At 3x density the threshold is 30px: after a down at 100, a
                // move to 120 reports nothing and a move to 135 reports 35.
                if (cur_y - old_y > distance) {
                    move = true;
                    if (old_y != 0 && null != dragListener) {
                        dragListener.drag(cur_y - old_y);
                    }
                    old_y = cur_y;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                old_y = 0;
                if (move) {
                    if (null != dragListener) {
                        // The release is signalled with Float.MIN_VALUE, the smallest positive
                        // float, and only if at least one step was reported since the last down.
                        dragListener.drag(Float.MIN_VALUE);
                    }
                }
                move = false;
            }
        }
        // Observing never consumes the event, so children still receive it as usual.
        return super.dispatchTouchEvent(ev);
    }

    public void setDragListener(DragListener dragListener){
        this.dragListener=dragListener;
    }

    public interface DragListener{
        void drag(float distance);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newH = MeasureSpec.getSize(heightMeasureSpec);
        // layoutMaxH only grows, so it holds the tallest height seen, which serves as the height
        // without a keyboard.
        if (newH > layoutMaxH) {
            layoutMaxH = newH;
        }
        if (layoutMaxH != 0) {
            float sizePercent = newH / layoutMaxH;
            // With a tallest height of 1920, a new height of 1000 gives about 0.52, which is at or
            // below 0.8, so listeners hear show once. isKeyboardShown stops a second shrink from
            // firing again.
            if (!isKeyboardShown && sizePercent <= DETECT_ON_SIZE_PERCENT) {
                // keyboard starts showing
                isKeyboardShown = true;
                for (SoftKeyboardLsner lsner : lsners) {
                    lsner.onSoftKeyboardShow();
                }
            } else if (isKeyboardShown && sizePercent > DETECT_ON_SIZE_PERCENT) {
                isKeyboardShown = false;
                for (SoftKeyboardLsner lsner : lsners) {
                    lsner.onSoftKeyboardHide();
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 添加键盘监听
    public void addSoftKeyboardLsner(SoftKeyboardLsner lsner) {
        lsners.add(lsner);
    }

    public void removeSoftKeyboardLsner(SoftKeyboardLsner lsner) {
        lsners.remove(lsner);
    }

    // 键盘接口
    public interface SoftKeyboardLsner {
        public void onSoftKeyboardShow();

        public void onSoftKeyboardHide();
    }

}
