/*
 * A horizontally scrolling AdapterView whose children are added, removed and placed only in
 * onLayout, driven by the gap between mCurrentX, where the views are, and mNextX, where they
 * should be. Drags, flings and scrollTo only change mNextX or start the Scroller and then request
 * a layout; while the Scroller runs, each layout posts mDelayedLayout for the next frame. Children
 * that leave the view go into one queue per adapter view type and are handed back to getView.
 * GestureListener turns touches into presses, clicks, long presses and scrolls.
 */
package com.android.ignite.framework.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 横向滑动的列表：按 adapter 从左到右排列子 View，可拖动、惯性滑动，离开屏幕的子 View 按类型回收复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /** 惯性滑动 */
    protected Scroller mFlingTracker;
    /** 手势识别，由 HorizontalTouchListener 转交触摸事件 */
    GestureDetector mGestureDetector;
    /** adapter 数据已变化，下次布局时重建子 View */
    boolean mDataChanged = false;
    /** 是否已通知过数据即将滑完，数据变化时复位 */
    boolean mHasNotifiedRunningLowOnData = false;

    protected ListAdapter mAdapter;
    /** 当前布局所在的横向位置 */
    protected int mCurrentX;
    /** 下次布局要滑到的横向位置 */
    public int mNextX;

    /**
     * One queue per view type, indexed by getItemViewType; it is rebuilt whenever the adapter
     * changes, because the type count may differ.
     */
    private final List<Queue<View>> mRemovedViewsCache = new ArrayList<Queue<View>>();
    private final Rect mRect = new Rect();
    private View mViewBeingTouched = null;
    /**
     * Left edge of the first child, measured from the left padding; positionChildren lays all
     * children out from it.
     */
    private int mDisplayOffset;
    /**
     * Largest allowed mNextX; it stays Integer.MAX_VALUE until the last adapter item has been laid
     * out.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * Adapter positions of the first and last child, -1 while there are no children; child i shows
     * item mLeftViewAdapterIndex + i.
     */
    private int mLeftViewAdapterIndex;
    private int mRightViewAdapterIndex;
    private int mCurrentlySelectedAdapterIndex;
    /**
     * The height spec that children are measured against; onMeasure may replace it with an exact
     * spec taken from the first item.
     */
    private int mHeightMeasureSpec;
    /**
     * Set by a down that stopped a fling, so the tap or long press that follows is ignored.
     */
    private boolean mBlockTouchAction = false;
    private OnScrollStateChangedListener mOnScrollStateChangedListener = null;
    private OnScrollStateChangedListener.ScrollState mCurrentScrollState =
            OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    private final HorizontalDataObserver mAdapterDataObserver = new HorizontalDataObserver(this);
    private final Runnable mDelayedLayout = new RelayoutRunnable(this);

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFlingTracker = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        setOnTouchListener(new HorizontalTouchListener(this));
        initView();
    }

    /**
     * Resets only the scroll bookkeeping and state; the children are removed by the caller, reset
     * or onLayout.
     */
    private void initView() {
        mLeftViewAdapterIndex = -1;
        mRightViewAdapterIndex = -1;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
    }

    /** 清空子 View 并从头重新布局 */
    void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    /** 取消正被按下的子 View 的按下状态 */
    void unpressTouchedChild() {
        if (mViewBeingTouched != null) {
            mViewBeingTouched.setPressed(false);
            refreshDrawableState();
            mViewBeingTouched = null;
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its changes from reaching this view after the swap.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mAdapterDataObserver);
        }
        mAdapter = adapter;
        mRemovedViewsCache.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mAdapterDataObserver);
            // Queues are made for exactly getViewTypeCount types; a view whose type falls outside
            // that range is not recycled.
            for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
                mRemovedViewsCache.add(new LinkedList<View>());
            }
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        // Null when the selected position is not on screen; setSelection only stores the position
        // and does not scroll.
        return getChild(mCurrentlySelectedAdapterIndex);
    }

    @Override
    public void setSelection(int position) {
        mCurrentlySelectedAdapterIndex = position;
    }

    @Override
    public int getFirstVisiblePosition() {
        return mLeftViewAdapterIndex;
    }

    @Override
    public int getLastVisiblePosition() {
        return mRightViewAdapterIndex;
    }

    /** 平滑滑动到横向位置 x */
    public void scrollTo(int x) {
        // Starts from mNextX, the target of any scroll already in progress, and covers the
        // remaining distance; mNextX 200 and x 500 scroll by 300. onLayout clamps targets beyond
        // 0..mMaxX.
        mFlingTracker.startScroll(mNextX, 0, x - mNextX, 0);
        setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
        requestLayout();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mOnScrollStateChangedListener = listener;
    }

    private void setCurrentScrollState(OnScrollStateChangedListener.ScrollState newScrollState) {
        // The listener hears only real changes, together with the target position mNextX at that
        // moment.
        if (mCurrentScrollState != newScrollState && mOnScrollStateChangedListener != null) {
            mOnScrollStateChangedListener.onScrollStateChanged(newScrollState, mNextX);
        }
        mCurrentScrollState = newScrollState;
    }

    private View getChild(int adapterIndex) {
        // Adapter positions map to child indexes by subtracting mLeftViewAdapterIndex, so item 7
        // with a left index of 5 is child 2.
        if (adapterIndex >= mLeftViewAdapterIndex && adapterIndex <= mRightViewAdapterIndex) {
            return getChildAt(adapterIndex - mLeftViewAdapterIndex);
        }
        return null;
    }

    private View getRecycledView(int adapterIndex) {
        int itemViewType = mAdapter.getItemViewType(adapterIndex);
        if (itemViewType >= 0 && itemViewType < mRemovedViewsCache.size()) {
            // poll returns null on an empty queue, so getView is then asked to inflate a new view.
            return mRemovedViewsCache.get(itemViewType).poll();
        }
        return null;
    }

    private void recycleView(int adapterIndex, View view) {
        int itemViewType = mAdapter.getItemViewType(adapterIndex);
        if (itemViewType >= 0 && itemViewType < mRemovedViewsCache.size()) {
            mRemovedViewsCache.get(itemViewType).offer(view);
        }
    }

    private ViewGroup.LayoutParams getChildLayoutParams(View child) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return layoutParams;
    }

    private void addAndMeasureChild(View child, int viewPos) {
        ViewGroup.LayoutParams params = getChildLayoutParams(child);
        // The true flag stops a layout request from being made during layout; -1 appends at the
        // right end and 0 puts the child at the left.
        addViewInLayout(child, viewPos, params, true);
        measureChild(child);
    }

    private void measureChild(View child) {
        ViewGroup.LayoutParams params = getChildLayoutParams(child);
        // Height follows the list's height spec less the vertical padding, as for any ViewGroup
        // child.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(mHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom(), params.height);
        int childWidthSpec;
        // A fixed width is used exactly; otherwise the child picks its own width with no limit,
        // since the list scrolls sideways.
        if (params.width > 0) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
        } else {
            childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeightMeasureSpec = heightMeasureSpec;
        // 高度不定时按第一个子 View 的高度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View child = mAdapter.getView(0, getRecycledView(0), this);
            ViewGroup.LayoutParams params = getChildLayoutParams(child);
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            // Example: under AT_MOST 100, with 8px top and bottom padding and a 120px first item,
            // the height is 120 + 16 = 136, cut to 100.
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            // The probe view goes back into the cache so the first fill can reuse it instead of
            // inflating again.
            recycleView(0, child);
            // Later child measuring uses this exact spec in place of the one passed in.
            mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        invalidate();

        // After an adapter change all children are dropped and the bookkeeping is reset, but the
        // old position becomes the target, so the refill starts at item 0 shifted left by that
        // amount instead of jumping back to the start.
        if (mDataChanged) {
            int oldCurrentX = mCurrentX;
            initView();
            removeAllViewsInLayout();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }

        // While the Scroller runs, its current position becomes the target for this frame.
        if (mFlingTracker.computeScrollOffset()) {
            mNextX = mFlingTracker.getCurrX();
        }
        // Targets outside 0..mMaxX are clamped and any fling stops there, so a fling toward x =
        // -40 ends at 0 and reports idle.
        if (mNextX < 0) {
            mNextX = 0;
            mFlingTracker.forceFinished(true);
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        } else if (mNextX > mMaxX) {
            mNextX = mMaxX;
            mFlingTracker.forceFinished(true);
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }

        // dx is how far the children move in this pass, positive meaning right; mCurrentX 300 and
        // mNextX 360 give dx = -60.
        int dx = mCurrentX - mNextX;
        // Order matters: children that the move takes fully off screen are recycled first, then
        // gaps are filled from the cache, then all are placed, and only then does mCurrentX catch
        // up.
        removeNonVisibleChildren(dx);
        fillList(dx);
        positionChildren(dx);
        mCurrentX = mNextX;

        // 最后一项出现后才知道最大可滑距离，变化后重新布局
        if (determineMaxX()) {
            // Layout runs again at once with the new bound, so a target past the end is clamped
            // within this same frame.
            onLayout(changed, left, top, right, bottom);
            return;
        }

        if (mFlingTracker.isFinished()) {
            if (mCurrentScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
                setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
        } else {
            // mDelayedLayout is posted for the next animation frame while the Scroller is
            // unfinished; the state returns to idle only once it has finished.
            postOnAnimation(mDelayedLayout);
        }
    }

    private int getRenderWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private boolean determineMaxX() {
        if (mRightViewAdapterIndex == mAdapter.getCount() - 1) {
            View rightView = getChildAt(getChildCount() - 1);
            if (rightView != null) {
                int oldMaxX = mMaxX;
                // Example: mCurrentX 300, a last child whose right edge is 1000, left padding 0
                // and a render width of 720 give mMaxX = 580; content narrower than the view gives
                // 0.
                mMaxX = mCurrentX + (rightView.getRight() - getPaddingLeft()) - getRenderWidth();
                if (mMaxX < 0) {
                    mMaxX = 0;
                }
                return mMaxX != oldMaxX;
            }
        }
        return false;
    }

    private void fillList(int dx) {
        // With no children both edges start at 0, so fillListRight builds from the left edge of
        // the view.
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        // The right side is filled first; on the first layout this also sets
        // mLeftViewAdapterIndex, which fillListLeft relies on.
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Edges are compared after the pending move dx, because children are only placed later, in
        // positionChildren.
        while (rightEdge + dx < getWidth() && mRightViewAdapterIndex + 1 < mAdapter.getCount()) {
            mRightViewAdapterIndex++;
            if (mLeftViewAdapterIndex < 0) {
                mLeftViewAdapterIndex = mRightViewAdapterIndex;
            }
            View child = mAdapter.getView(mRightViewAdapterIndex, getRecycledView(mRightViewAdapterIndex), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        while (leftEdge + dx > 0 && mLeftViewAdapterIndex >= 1) {
            mLeftViewAdapterIndex--;
            View child = mAdapter.getView(mLeftViewAdapterIndex, getRecycledView(mLeftViewAdapterIndex), this);
            // Each item added on the left moves mDisplayOffset left by its width, so
            // positionChildren starts the row that much further left.
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleChildren(int dx) {
        View child = getChildAt(0);
        // A child is removed only when its right edge would be at or left of 0 after the move; its
        // width is added to mDisplayOffset because the next child becomes the first.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            recycleView(mLeftViewAdapterIndex, child);
            removeViewInLayout(child);
            mLeftViewAdapterIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // Likewise a right child whose left edge would be at or past the view width is recycled,
        // and the right index steps back.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycleView(mRightViewAdapterIndex, child);
            removeViewInLayout(child);
            mRightViewAdapterIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionChildren(int dx) {
        int childCount = getChildCount();
        if (childCount > 0) {
            // Children are laid out side by side from mDisplayOffset plus the left padding, each
            // at its measured size and at the top padding.
            mDisplayOffset += dx;
            int leftOffset = mDisplayOffset;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int left = leftOffset + getPaddingLeft();
                int top = getPaddingTop();
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                leftOffset += child.getMeasuredWidth();
            }
        }
    }

    /**
     * Returns the index of the child under a point in this view's coordinates, or -1; adding
     * mLeftViewAdapterIndex gives its adapter position.
     */
    private int getChildIndex(int x, int y) {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            getChildAt(index).getHitRect(mRect);
            if (mRect.contains(x, y)) {
                return index;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // 按下状态只给被点中的子 View，不分发给全部子 View
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // On release with no fling running the state returns to idle; a running fling keeps its
        // FLING state until onLayout ends it.
        if (action == MotionEvent.ACTION_UP) {
            if (mFlingTracker.isFinished()) {
                setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
            unpressTouchedChild();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            unpressTouchedChild();
        }
        return super.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // 惯性滑动中按下只是停下，不算点击
            mBlockTouchAction = !mFlingTracker.isFinished();
            mFlingTracker.forceFinished(true);
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            unpressTouchedChild();
            if (!mBlockTouchAction) {
                int index = getChildIndex((int) e.getX(), (int) e.getY());
                if (index >= 0) {
                    mViewBeingTouched = getChildAt(index);
                    if (mViewBeingTouched != null) {
                        mViewBeingTouched.setPressed(true);
                        refreshDrawableState();
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward swipe has negative velocity but must raise
            // the position; the fling is bounded to 0..mMaxX.
            mFlingTracker.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Once dragging starts, the parent is asked not to intercept, so an enclosing scroll
            // container does not take the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            unpressTouchedChild();
            // distanceX is the last position minus the current one, so dragging left by 30px
            // raises mNextX by 30 and shows items further right.
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            unpressTouchedChild();
            int index = getChildIndex((int) e.getX(), (int) e.getY());
            // A click is reported only when a listener is set; otherwise false lets the event fall
            // through.
            if (index >= 0 && !mBlockTouchAction) {
                View child = getChildAt(index);
                int adapterIndex = mLeftViewAdapterIndex + index;
                OnItemClickListener onItemClickListener = getOnItemClickListener();
                if (onItemClickListener != null) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    onItemClickListener.onItemClick(HorizontalListView.this, child, adapterIndex,
                            mAdapter.getItemId(adapterIndex));
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            unpressTouchedChild();
            int index = getChildIndex((int) e.getX(), (int) e.getY());
            if (index >= 0 && !mBlockTouchAction) {
                View child = getChildAt(index);
                int adapterIndex = mLeftViewAdapterIndex + index;
                OnItemLongClickListener onItemLongClickListener = getOnItemLongClickListener();
                if (onItemLongClickListener != null) {
                    boolean handled = onItemLongClickListener.onItemLongClick(HorizontalListView.this,
                            child, adapterIndex, mAdapter.getItemId(adapterIndex));
                    // Haptic feedback is given only when the listener reports the long press as
                    // handled.
                    if (handled) {
                        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    }
                }
            }
        }
    }

    /** 滑动状态变化的监听，scrollX 为当时的横向位置 */
    public interface OnScrollStateChangedListener {
        enum ScrollState {
            /** 静止 */
            SCROLL_STATE_IDLE,
            /** 手指拖动 */
            SCROLL_STATE_TOUCH_SCROLL,
            /** 惯性滑动 */
            SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState, int scrollX);
    }
}
