/*
 * A draggable tag marker on an image: a touch listener set in the constructor moves the view by
 * rewriting its FrameLayout margins, keeps it inside the area from setImageWidthHeight, and
 * reports clicks and long presses to a ClickEvent. A press schedules the long-press runnable on
 * the handler from setOuterHandler, and a move or a quick still release cancels it. show() starts
 * a loop of three animations, white, first black, then second black, with each step starting the
 * next 10 ms after it ends while isShow stays true.
 */
package com.android.ignite.ui.view.post;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.ignite.R;

import java.util.Calendar;

public class TagView extends FrameLayout {
    /**
     * isMove measures this in raw screen pixels, not dp.
     */
    private final static int MAX_CLICK_DISTANCE = 5;    // 点击事件的最大移动距离
    private final static int MAX_CLICK_DURATION = 100;  // 点击事件的最大时长
    /**
     * Must be assigned by the code that builds the tag before show, clearAnim, setText or
     * setNeedTruncate run, since those dereference them.
     */
    public ImageView blackIcon1;
    public ImageView blackIcon2;
    public ImageView viewPointer;
    public TagLabelView textview;
    /**
     * True while the animation loop runs; each animation end checks it before chaining the next
     * step.
     */
    public boolean isShow = false;

    protected ImageView brandIcon;
    protected ImageView geoIcon;
    private final static long LONG_PRESS_TIME = 500;
    long pressStartTime;

    /**
     * Carries the 10 ms hand-offs between animations; it binds to the constructing thread's
     * Looper.
     */
    Handler innerHandler = new Handler();

    /**
     * Drag bounds in pixels, set by setImageWidthHeight; both stay 0 until then.
     */
    int height;
    int width;

    LongPressedThread mLongPressedThread;

    private boolean needTruncate = false;
    private boolean truncate = false;
    private CharSequence mText;
    /**
     * ACTION_DOWN posts to it, so setOuterHandler must be called before the first touch.
     */
    Handler outerHandler;

    ClickEvent mEvent;
    int mCurrentInScreenX;
    int mCurrentInScreenY;
    int mDownInScreenX;
    int mDownInScreenY;

    public boolean needAddTag = true;

    public TagView(Context context) {
        this(context, null);
    }

    public Animation blackAnimation1;
    public Animation blackAnimation2;
    public Animation whiteAnimation;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The two black steps use separate instances so each can carry its own listener and reset
        // state.
        blackAnimation1 = AnimationUtils.loadAnimation(context, R.anim.black_anim);
        blackAnimation2 = AnimationUtils.loadAnimation(context, R.anim.black_anim);
        whiteAnimation = AnimationUtils.loadAnimation(context, R.anim.white_anim);


        setOnTouchListener(new OnTouchListener() {
            int lastX, lastY;
            float prevX, prevY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取相对父控件的坐标  (根据setlayout传递参数参考)
                LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();

                // 记录手指当前在屏幕内的坐标
                mCurrentInScreenX = (int) event.getRawX();
                mCurrentInScreenY = (int) event.getRawY();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录长按前手指按下的时间
                        pressStartTime = Calendar.getInstance().getTimeInMillis();

                        // 记录手指按下时在屏幕内的位置
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        // 记录按下时的坐标
                        mDownInScreenX = (int) event.getRawX();
                        mDownInScreenY = (int) event.getRawY();

                        // 记录按下时在组件内的坐标
                        prevX = event.getX();
                        prevY = event.getY();

                        // Negative bottom and right margins of twice the view's size keep a large
                        // left or top margin from shrinking the space the FrameLayout measures the
                        // tag with.
                        layoutParams.bottomMargin = -2 * v.getHeight();
                        layoutParams.rightMargin = -2 * v.getWidth();
                        v.setLayoutParams(layoutParams);

                        // 创建长按任务
                        mLongPressedThread = new LongPressedThread();
                        // 500毫秒后运行
                        outerHandler.postDelayed(mLongPressedThread, LONG_PRESS_TIME);
                        break;

                    case MotionEvent.ACTION_UP:
                        // 如果没有移动 并且 没有超过设置的长按时间 则判断为click
                        if (!isMove() &&
                                (Calendar.getInstance().getTimeInMillis() - pressStartTime) <= LONG_PRESS_TIME) {
                            // A click needs the finger to stay within 5 px of the press on each
                            // axis and no more than 500 ms to pass; e.g. down at (100, 100) and up
                            // at (103, 106) moves 6 px in Y, so no click is sent.
                            outerHandler.removeCallbacks(mLongPressedThread);
                            if (mEvent != null)
                                mEvent.onClick();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Any move event, even one inside the click distance, cancels the pending
                        // long press.
                        outerHandler.removeCallbacks(mLongPressedThread);
                        // Margins change by the raw finger delta since the last event, so the tag
                        // follows the finger one-to-one.
                        layoutParams.topMargin += (int) event.getRawY() - lastY;
                        lastY = (int) event.getRawY();

                        layoutParams.leftMargin += (int) event.getRawX() - lastX;
                        lastX = (int) event.getRawX();

                        // The top margin is clamped to 0 through height minus the tag height; e.g.
                        // height 800 and a 60 px tag allow 0 to 740.
                        if (layoutParams.topMargin < 0) {
                            layoutParams.topMargin = 0;
                        }
                        if (layoutParams.topMargin >= height - getHeight()) {
                            layoutParams.topMargin = height - getHeight();
                        }

                        layoutParams.leftMargin += (int) event.getRawX() - lastX;

                        // The right-edge check runs last, so a tag wider than width ends up at a
                        // negative left margin.
                        if (layoutParams.leftMargin < 0) {
                            layoutParams.leftMargin = 0;
                        }
                        if (layoutParams.leftMargin + getWidth() > width) {
                            layoutParams.leftMargin = width - getWidth();
                        }

                        v.setLayoutParams(layoutParams);
                        break;
                }
                // Returning true claims the whole gesture, so MOVE and UP events keep arriving
                // here.
                return true;
            }
        });
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return pxToDp((float) Math.sqrt(x * x + y * y));
    }

    /**
     * Compares the press position with the latest touch position on each axis separately.
     */
    final boolean isMove() {
        return (Math.abs(mDownInScreenX - mCurrentInScreenX) > MAX_CLICK_DISTANCE ||
                Math.abs(mDownInScreenY - mCurrentInScreenY) > MAX_CLICK_DISTANCE);
    }

    private float pxToDp(final float px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * Clearing isShow stops animation ends that come later from scheduling the next step.
     */
    public final void clearAnim() {
        blackIcon1.clearAnimation();
        blackIcon2.clearAnimation();
        viewPointer.clearAnimation();
        isShow = false;
    }

    /**
     * With truncation on, returns the full text kept by setText; otherwise the label's own text.
     */
    public CharSequence getText() {
        return needTruncate ? mText : textview.getText();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Posted by ACTION_DOWN; if it is not removed within LONG_PRESS_TIME it reports a long press.
     */
    public class LongPressedThread implements Runnable {
        @Override
        public void run() {
            if (mEvent != null)
                mEvent.onLongClick();
        }
    }

    public void setClickEvent(ClickEvent event) {
        mEvent = event;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    /**
     * Passing false removes the drag listener; passing true does not restore it.
     */
    public void setDraggable(boolean draggable) {
        if (!draggable) setOnTouchListener(null);
    }

    public void setImageWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Also forwards the flag to the label so both keep the full text.
     */
    public void setNeedTruncate(boolean needTruncate) {
        this.needTruncate = needTruncate;
        textview.setNeedTruncate(needTruncate);
    }

    public void setOuterHandler(Handler handler) {
        outerHandler = handler;
    }

    public void setText(CharSequence text) {
        textview.setText(text);
        if (needTruncate && !truncate) {
            mText = text;
        }
    }

    /**
     * Restarts the loop from the white step even when it was already running.
     */
    protected final void setVisible() {
        clearAnim();
        show();
    }

    /**
     * Starts only when the loop is not running, so repeated calls never start a second chain.
     */
    public void show() {
        if (!isShow) {
            isShow = true;
            startWhiteAnimation(viewPointer);
        }
    }

    /**
     * Each start method replaces its animation's listener and restarts it on the given view; when
     * it ends, the next step follows 10 ms later unless isShow was cleared.
     */
    public final void startBlackAnimation1(final ImageView view) {
        blackAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isShow)
                innerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.clearAnimation();
                        blackAnimation1.reset();
                        startBlackAnimation2(blackIcon2);
                    }
                }, 10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.clearAnimation();
        view.startAnimation(blackAnimation1);
    }

    public final void startBlackAnimation2(final ImageView view) {
        blackAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isShow)
                innerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.clearAnimation();
                        blackAnimation2.reset();
                        startWhiteAnimation(viewPointer);
                    }
                }, 10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.clearAnimation();
        view.startAnimation(blackAnimation2);
    }

    /**
     * Closes the loop: white on viewPointer, then black on blackIcon1, then black on blackIcon2,
     * then white again.
     */
    public final void startWhiteAnimation(final ImageView view) {
        whiteAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isShow)
                innerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.clearAnimation();
                        whiteAnimation.reset();
                        startBlackAnimation1(blackIcon1);
                    }
                }, 10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.clearAnimation();
        view.startAnimation(whiteAnimation);
    }

    /**
     * onClick comes from a short still release, onLongClick from the delayed runnable.
     */
    public static interface ClickEvent {
        public void onClick();

        public void onLongClick();
    }
}
