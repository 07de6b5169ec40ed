/*
 * Wraps a view made by the subclass in a vertical layout between a header and a footer
 * LoadingLayout, both pushed out of sight by negative padding, and reveals one of them by
 * scrolling this container. onInterceptTouchEvent decides when a vertical drag at an edge of the
 * inner view becomes a pull. onTouchEvent then feeds each move to pullEvent, which scrolls with
 * friction and changes the state and hint text. On release the container either snaps back or
 * enters REFRESHING and calls the listener, and the caller ends a refresh with onRefreshComplete.
 */
package com.android.ignite.ui.customView.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.ignite.ui.customView.pulltorefresh.library.internal.LoadingLayout;

/**
 * 可下拉、上拉刷新的容器：中间是可刷新的 View（子类创建），上下各有一个 LoadingLayout。
 * 在可刷新 View 的顶部下拉或底部上拉，拉够距离后松开即通知 OnRefreshListener2，
 * 刷新完成后调用 onRefreshComplete() 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 拉动距离与露出距离之比 */
    private static final float FRICTION = 2.0f;
    /**
     * Duration in milliseconds of every animated scroll, both snapping back and settling on a
     * loading layout.
     */
    private static final int SCROLL_DURATION = 200;

    /** 刷新方向 */
    public enum Mode {
        /** 从顶部下拉 */
        PULL_FROM_START,
        /** 从底部上拉 */
        PULL_FROM_END,
        /** 两个方向都可以 */
        BOTH
    }

    /**
     * RESET while idle, PULL_TO_REFRESH while revealed by at most mLoadingHeight,
     * RELEASE_TO_REFRESH once past it, and REFRESHING from release until onRefreshComplete.
     */
    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    /**
     * Height of each loading layout, 60 dp (120 px at density 2); it is also the release threshold
     * and half the largest possible pull.
     */
    private final int mLoadingHeight;
    private final int mTouchSlop;

    private Mode mMode = Mode.BOTH;
    /**
     * The edge the current or last pull started from; onInterceptTouchEvent sets it, and pullEvent
     * and setRefreshing read it.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private boolean mIsBeingDragged;
    private float mLastMotionY;
    /**
     * Y of the ACTION_DOWN. Pull distance is measured from here, so the slop crossed before the
     * drag began counts toward the first scroll.
     */
    private float mInitialMotionY;
    private ValueAnimator mScrollAnimator;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        // This runs inside the superclass constructor, so a subclass's own fields are not yet
        // initialised when createRefreshableView is called.
        mRefreshableView = createRefreshableView(context, attrs);
        mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
        mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END);

        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingHeight));
        // Zero height with weight 1 gives the wrapped view all the space left after the two
        // fixed-height loading layouts.
        addView(wrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingHeight));
        // 上下两个提示藏在可见区域之外
        setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
    }

    /** 创建中间可刷新的 View */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新的 View 已在顶部，可以下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 可刷新的 View 已在底部，可以上拉 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /** 刷新完成，收起提示 */
    public final void onRefreshComplete() {
        // Calling this while already RESET does nothing, so an extra call does not restart the
        // scroll animation.
        if (mState != State.RESET) {
            mState = State.RESET;
            mIsBeingDragged = false;
            mHeaderLayout.reset();
            mFooterLayout.reset();
            smoothScrollTo(0);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag is recognised, every later event of the gesture is taken from the child.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = mInitialMotionY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == State.REFRESHING) {
                    break;
                }
                float y = event.getY();
                // Until a drag starts, mLastMotionY still holds the down position, so diff is the
                // total movement since ACTION_DOWN. With a touch slop of 16, a 20 px downward move
                // starts a pull from the start if the inner view is at its top and mMode allows
                // it.
                float diff = y - mLastMotionY;
                if (Math.abs(diff) > mTouchSlop) {
                    if (diff >= 1f && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                        mLastMotionY = y;
                        mIsBeingDragged = true;
                        mCurrentMode = Mode.PULL_FROM_START;
                    } else if (diff <= -1f && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                        mLastMotionY = y;
                        mIsBeingDragged = true;
                        mCurrentMode = Mode.PULL_FROM_END;
                    }
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mState == State.REFRESHING) {
                    return false;
                }
                mLastMotionY = mInitialMotionY = event.getY();
                // Returning true keeps the rest of the gesture coming to this view while the inner
                // view is at either edge.
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A refresh starts only if the pull passed the threshold and a listener is
                    // set; otherwise the reveal animates back to zero.
                    if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener2 != null) {
                        setRefreshing();
                    } else {
                        mState = State.RESET;
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        int newScrollValue;
        LoadingLayout layout;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            // The scroll is half the finger distance, and zero once the finger is back past its
            // start. Pulling up 150 px from the end gives 75, which reveals the footer below.
            newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            layout = mFooterLayout;
        } else {
            // Pulling down gives a negative scroll, which moves the content down and reveals the
            // header above it.
            newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            layout = mHeaderLayout;
        }
        // Clamped to twice mLoadingHeight in either direction: with 120 px, a 600 px pull gives
        // 300, which is limited to 240.
        newScrollValue = Math.max(-mLoadingHeight * 2, Math.min(newScrollValue, mLoadingHeight * 2));
        scrollTo(0, newScrollValue);
        // State and hint change only when the threshold is crossed, not on every move. At exactly
        // mLoadingHeight the state is still PULL_TO_REFRESH, and a zero scroll leaves the state
        // unchanged.
        if (newScrollValue != 0) {
            if (mState != State.PULL_TO_REFRESH && mLoadingHeight >= Math.abs(newScrollValue)) {
                mState = State.PULL_TO_REFRESH;
                layout.pullToRefresh();
            } else if (mState != State.RELEASE_TO_REFRESH && mLoadingHeight < Math.abs(newScrollValue)) {
                mState = State.RELEASE_TO_REFRESH;
                layout.releaseToRefresh();
            }
        }
    }

    private void setRefreshing() {
        mState = State.REFRESHING;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            mFooterLayout.refreshing();
            // Settles so that exactly one loading layout is visible, then notifies. Only
            // onTouchEvent calls this, after checking that the listener is non-null.
            smoothScrollTo(mLoadingHeight);
            mOnRefreshListener2.onPullUpToRefresh(this);
        } else {
            mHeaderLayout.refreshing();
            smoothScrollTo(-mLoadingHeight);
            mOnRefreshListener2.onPullDownToRefresh(this);
        }
    }

    private void smoothScrollTo(int scrollValue) {
        // Cancelling first stops an older animation from scrolling against the new one; the new
        // animation starts from the current scroll position.
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), scrollValue);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    /** 下拉刷新、上拉加载的回调 */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
