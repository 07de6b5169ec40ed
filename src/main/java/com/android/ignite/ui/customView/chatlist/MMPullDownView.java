/*
 * The pull is detected in onInterceptTouchEvent. Once a downward move passes the touch slop while
 * OnListViewTopListener reports the list at its top, this layout takes the gesture from the list.
 * onTouchEvent then turns the rest of the drag into the height of a top view holding a small
 * ProgressBar, capped at 48dp. Loading is requested once per gesture: either when the cap is
 * reached or, with mIsCloseTopAllowRefresh set, when a fully opened top starts closing.
 * startTopScroll animates the height back to 0.
 */
package com.android.ignite.ui.customView.chatlist;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 聊天列表外层的下拉加载布局：列表在顶部时继续下拉，顶部露出加载中的提示，
 * 拉满后通过 OnRefreshAdapterDataListener 加载更早的消息；松手或列表停在顶部时顶部收起。
 * 布局里的列表放在它里面，顶部提示由它自己加在最前面。
 */
public class MMPullDownView extends LinearLayout {

    /** 下拉距离与顶部露出高度之比 */
    private static final float RATIO = 2f;

    /**
     * Sized only through its LayoutParams height, which starts at 0, so nothing shows until a
     * pull.
     */
    private final LinearLayout mTopView;
    private final int mTopViewMaxHeight;
    private final int mTouchSlop;

    private OnRefreshAdapterDataListener mRefreshAdapterDataListener;
    private OnListViewTopListener mListViewTopListener;
    /** 是否启用顶部下拉 */
    private boolean mTopViewInitialize;
    /** 为 true 时在顶部收起时才加载，否则拉满即加载 */
    private boolean mIsCloseTopAllowRefresh;
    /** 列表下面是否有不随列表滚动的底部 View */
    private boolean mHasBottomViewWithoutScroll;

    private float mDownY;
    private boolean mPulling;
    private boolean mRefreshTriggered;
    private ValueAnimator mCloseAnimator;

    public MMPullDownView(Context context) {
        this(context, null);
    }

    public MMPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48dp in pixels, for example 96 at density 2.
        mTopViewMaxHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

        mTopView = new LinearLayout(context);
        mTopView.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mTopView.addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mTopView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局里的子 View 在构造之后才加入，顶部提示要保持在最前面
        if (indexOfChild(mTopView) != 0) {
            removeView(mTopView);
            addView(mTopView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }

    public void setTopViewInitialize(boolean topViewInitialize) {
        mTopViewInitialize = topViewInitialize;
        if (!topViewInitialize) {
            // Turning the pull off also collapses any open top.
            setTopHeight(0);
        }
    }

    public void setIsCloseTopAllowRefersh(boolean isCloseTopAllowRefresh) {
        mIsCloseTopAllowRefresh = isCloseTopAllowRefresh;
    }

    public void setHasbottomViewWithoutscroll(boolean hasBottomViewWithoutScroll) {
        mHasBottomViewWithoutScroll = hasBottomViewWithoutScroll;
    }

    public void setOnRefreshAdapterDataListener(OnRefreshAdapterDataListener listener) {
        mRefreshAdapterDataListener = listener;
    }

    public void setOnListViewTopListener(OnListViewTopListener listener) {
        mListViewTopListener = listener;
    }

    /** 收起顶部提示 */
    public void startTopScroll() {
        // The layout height is what setTopHeight last wrote, so it reflects the drag even before a
        // new layout pass.
        int height = mTopView.getLayoutParams().height;
        if (height <= 0) {
            return;
        }
        if (mCloseAnimator != null) {
            // Cancelling first stops an earlier close animation from writing heights over this
            // one.
            mCloseAnimator.cancel();
        }
        // Decided before animating because the height only shrinks from here. The load is
        // requested as closing begins, not when it ends.
        final boolean refreshOnClose = mIsCloseTopAllowRefresh && height >= mTopViewMaxHeight;
        mCloseAnimator = ValueAnimator.ofInt(height, 0);
        mCloseAnimator.setDuration(200);
        mCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTopHeight((Integer) animation.getAnimatedValue());
            }
        });
        mCloseAnimator.start();
        if (refreshOnClose) {
            refreshData();
        }
    }

    private void setTopHeight(int height) {
        ViewGroup.LayoutParams lp = mTopView.getLayoutParams();
        lp.height = height;
        mTopView.setLayoutParams(lp);
    }

    private void refreshData() {
        if (mRefreshAdapterDataListener != null) {
            mRefreshAdapterDataListener.refreshData();
        }
    }

    private boolean isListViewToTop() {
        // Without a listener, the list never counts as at the top, so no pull ever starts.
        return mListViewTopListener != null && mListViewTopListener.getIsListViewToTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mTopViewInitialize) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates are used. The flags reset so that each gesture can trigger at
                // most one load.
                mDownY = ev.getRawY();
                mPulling = false;
                mRefreshTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop is taken; returning true routes the rest of
                // the gesture to onTouchEvent.
                if (ev.getRawY() - mDownY > mTouchSlop && isListViewToTop()) {
                    mPulling = true;
                    // The baseline moves to the point of interception, so the top opens from zero
                    // instead of jumping by the slop.
                    mDownY = ev.getRawY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Every 2px of drag opens 1px: 60px below the baseline gives 30px. The clamp to
                // 0..max means dragging back above the baseline just closes it.
                int height = (int) ((ev.getRawY() - mDownY) / RATIO);
                height = Math.max(0, Math.min(height, mTopViewMaxHeight));
                setTopHeight(height);
                // Fires once per gesture. With mIsCloseTopAllowRefresh set, the load waits for
                // startTopScroll instead.
                if (height >= mTopViewMaxHeight && !mRefreshTriggered && !mIsCloseTopAllowRefresh) {
                    mRefreshTriggered = true;
                    refreshData();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                startTopScroll();
                break;
            default:
                break;
        }
        // Every event is consumed while pulling, so the rest of the gesture stays with this
        // layout.
        return true;
    }
}
