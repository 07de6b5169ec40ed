/*
 * Draws adapter item views straight onto its canvas, never adding them as children. Views are
 * cached by item index in itemViews and returned to recycledViews for reuse. Position is
 * currentItem plus scrollingOffset. Touch moves call doScroll, and a release either starts a fling
 * on the scroller or calls justify. computeScroll then feeds each scroller step into doScroll, and
 * onScrollEnd snaps the wheel to a whole item. Every change of currentItem, including the
 * in-between ones during a drag, is sent to the changing listeners.
 */
package com.android.ignite.ui.customView.kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.android.ignite.ui.customView.kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker wheel: shows a few items of its adapter around the current one, which sits in
 * the middle band; dragging or flinging turns the wheel and it always settles on one item.
 */
public class WheelView extends View {

    /** Items shown at once (the current one in the middle). */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** Duration of the settle and of an animated setCurrentItem, in ms. */
    private static final int SCROLLING_DURATION = 400;
    private static final int[] SHADOWS_COLORS = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * 0 means not measured yet; getItemHeight measures and caches it, and a new adapter or a
     * non-exact measure resets it.
     */
    private int itemHeight = 0;

    private boolean drawShadows = true;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private Drawable wheelBackground;
    private Drawable wheelForeground;
    private Drawable centerDrawable;

    /** Offset in px of the items from their rest place; positive moves them down. */
    private int scrollingOffset;
    /**
     * Only the difference between the scroller's Y and lastScrollY is used, so every animation
     * starts at 0.
     */
    private Scroller scroller;
    private int lastScrollY;
    /**
     * True while the scroller runs a fling. doScroll then stops it at either end, and onScrollEnd
     * always snaps afterwards.
     */
    private boolean flinging;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private int minFlingVelocity;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    /** Parent handed to the adapter when it inflates item views; never shown itself. */
    private LinearLayout itemsParent;
    /**
     * Views in use, keyed by item index; recycledViews holds spares handed back to the adapter as
     * convertView.
     */
    private SparseArray<View> itemViews = new SparseArray<View>();
    private final List<View> recycledViews = new LinkedList<View>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // All views go back to the pool because their content may be stale. currentItem is
            // clamped so it stays valid after the list shrinks, and becomes 0 when it is empty.
            clearItemViews();
            if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
                currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
            }
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    /** Drawable (or colour) resource drawn behind the items. */
    public void setWheelBackground(int resource) {
        wheelBackground = getResources().getDrawable(resource);
        invalidate();
    }

    /** Drawable resource drawn over the middle band, the selected item. */
    public void setWheelForeground(int resource) {
        wheelForeground = getResources().getDrawable(resource);
        invalidate();
    }

    /** Drawable resource (e.g. the lines above and below) that marks the middle band. */
    public void setCenterDrawable(int resource) {
        centerDrawable = getResources().getDrawable(resource);
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The observer moves with the adapter so the old one no longer triggers relayouts.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        clearItemViews();
        // Spare views of the old adapter are dropped rather than handed to the new one.
        recycledViews.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
            currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Selects the item at index; an index outside the adapter's range is ignored. Animated, the
     * wheel turns to it (once it has been laid out).
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemCount = viewAdapter.getItemsCount();
        if (index < 0 || index >= itemCount) {
            return;
        }
        if (index == currentItem) {
            return;
        }
        if (animated && itemHeight > 0) {
            scroller.forceFinished(true);
            flinging = false;
            lastScrollY = 0;
            // Items move by (currentItem - index) * h minus the current offset. Example: current
            // 2, index 5, h 50, offset 10 gives -160. doScroll then passes three items, firing
            // listeners at each, and ends with offset 0 at item 5.
            scroller.startScroll(0, 0, 0, (currentItem - index) * itemHeight - scrollingOffset,
                    SCROLLING_DURATION);
            postInvalidate();
        } else {
            // Without animation the wheel jumps: any running scroll is cancelled and listeners
            // hear one change.
            scroller.forceFinished(true);
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    private void clearItemViews() {
        for (int i = 0; i < itemViews.size(); i++) {
            recycledViews.add(itemViews.valueAt(i));
        }
        itemViews.clear();
    }

    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            // Reuses the first spare. The adapter may return null for an index, and then nothing
            // is cached.
            View convert = recycledViews.isEmpty() ? null : recycledViews.remove(0);
            view = viewAdapter.getItem(index, convert, itemsParent);
            if (view != null) {
                itemViews.put(index, view);
            }
        }
        return view;
    }

    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            // Height comes from the current item's view measured unconstrained, and is cached.
            View item = getItemView(Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1)));
            if (item != null) {
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = item.getMeasuredHeight();
            }
        }
        if (itemHeight == 0) {
            // Fallback not cached, so measuring is retried next call. Example: a 250 px view with
            // 5 visible items gives 50.
            return getHeight() / visibleItems;
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            int maxItemWidth = 0;
            if (viewAdapter != null) {
                int count = viewAdapter.getItemsCount();
                // Width is measured only over items currentItem - visibleItems up to currentItem +
                // visibleItems - 1, not the whole adapter.
                for (int i = Math.max(0, currentItem - visibleItems); i < Math.min(count, currentItem + visibleItems); i++) {
                    View item = getItemView(i);
                    if (item != null) {
                        item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                        maxItemWidth = Math.max(maxItemWidth, item.getMeasuredWidth());
                    }
                }
            }
            width = Math.max(maxItemWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Re-measures the item height for this pass. Example: 40 px items, 5 visible, padding
            // 10 + 10 gives 220.
            itemHeight = 0;
            height = Math.max(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
                    getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (wheelBackground != null) {
            wheelBackground.setBounds(0, 0, width, height);
            wheelBackground.draw(canvas);
        }
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            drawItems(canvas);
            drawCenterRect(canvas);
        }
        if (drawShadows) {
            drawShadows(canvas);
        }
    }

    private void drawItems(Canvas canvas) {
        int h = getItemHeight();
        if (h <= 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // One extra item on each side so partly shown edge items appear while the offset is
        // non-zero. Example: 5 visible gives half 3, so items current-3 to current+3.
        int half = visibleItems / 2 + 1;
        int first = currentItem - half;
        int last = currentItem + half;

        // Views of items no longer shown go back for reuse.
        SparseArray<View> kept = new SparseArray<View>();
        for (int i = 0; i < itemViews.size(); i++) {
            int index = itemViews.keyAt(i);
            if (index >= first && index <= last) {
                kept.put(index, itemViews.valueAt(i));
            } else {
                recycledViews.add(itemViews.valueAt(i));
            }
        }
        itemViews = kept;

        int itemWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Same formula as drawCenterRect, so the middle band lines up with the current item at
        // offset 0.
        int centerTop = (getHeight() - h) / 2;
        for (int index = first; index <= last; index++) {
            if (index < 0 || index >= count) {
                continue;
            }
            View item = getItemView(index);
            if (item == null) {
                continue;
            }
            item.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            // The views are not attached, so they are measured and laid out by hand each frame,
            // and only the canvas translation places them.
            item.layout(0, 0, itemWidth, h);
            // Example: height 250, h 50, so centerTop 100. Item current+1 at offset -20 is drawn
            // at 100 + 50 - 20 = 130.
            int top = centerTop + (index - currentItem) * h + scrollingOffset;
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), top);
            item.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    private void drawCenterRect(Canvas canvas) {
        int h = getItemHeight();
        int top = (getHeight() - h) / 2;
        if (wheelForeground != null) {
            wheelForeground.setBounds(0, top, getWidth(), top + h);
            wheelForeground.draw(canvas);
        }
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, top, getWidth(), top + h);
            centerDrawable.draw(canvas);
        }
    }

    private void drawShadows(Canvas canvas) {
        if (topShadow == null) {
            topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
        }
        // Shadows are 1.5 item heights deep; the top one runs downward and the bottom one upward
        // from the edges.
        int height = (int) (1.5 * getItemHeight());
        topShadow.setBounds(0, 0, getWidth(), height);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, getHeight() - height, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes events even when disabled or empty, so they never pass to views behind.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                flinging = false;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    // Advancing by the whole-pixel delta, not to the event Y, carries the
                    // fractional remainder into the next move.
                    lastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 1000 gives pixels per second, the unit of the system's minimum fling velocity.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                    lastScrollY = 0;
                    flinging = true;
                    // The bounds are effectively unlimited; doScroll stops the fling at the first
                    // or last item.
                    scroller.fling(0, 0, 0, (int) velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                    postInvalidate();
                } else {
                    justify();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the items by delta px; every full item height passed makes the next (or previous)
     * item current. The wheel stops at its first and last item.
     */
    private void doScroll(int delta) {
        int h = getItemHeight();
        if (h <= 0) {
            return;
        }
        scrollingOffset += delta;
        // Division truncates toward zero. Example: h 50 and offset 120 give count 2, so the item
        // two places up becomes current and 20 px remain; offset -30 gives count 0.
        int count = scrollingOffset / h;
        int pos = currentItem - count;
        int itemCount = viewAdapter.getItemsCount();
        // Clamps to the real items, adjusting count so the leftover below stays consistent.
        // Example: current 1, offset 120 gives pos -1, so count 1, pos 0 and offset 70, which the
        // end check then zeroes.
        if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemCount) {
            count = currentItem - itemCount + 1;
            pos = itemCount - 1;
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChangingListeners(old, currentItem);
        }
        // What remains is under one item height, with the sign of the drag.
        scrollingOffset = offset - count * h;
        // No turning past the first or the last item.
        if ((currentItem == 0 && scrollingOffset > 0)
                || (currentItem == itemCount - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            if (flinging) {
                scroller.forceFinished(true);
            }
        }
        invalidate();
    }

    /** Turns the wheel to the nearest whole item. */
    private void justify() {
        flinging = false;
        int h = getItemHeight();
        if (scrollingOffset == 0 || h <= 0) {
            scrollingOffset = 0;
            invalidate();
            return;
        }
        int distance;
        // Example with h 50: offset 20 gives -20, going back; 30 gives +20, finishing the step to
        // the previous item; -30 gives -20, finishing the step to the next.
        if (Math.abs(scrollingOffset) <= h / 2) {
            distance = -scrollingOffset;
        } else if (scrollingOffset > 0) {
            distance = h - scrollingOffset;
        } else {
            distance = -h - scrollingOffset;
        }
        // Starts at 0 so the deltas in computeScroll sum exactly to distance.
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, SCROLLING_DURATION);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Called during drawing; each step is handed to doScroll, and postInvalidate keeps frames
        // coming until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0 && viewAdapter != null) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                onScrollEnd();
            } else {
                postInvalidate();
            }
        }
    }

    /**
     * A fling always ends with a snap. After a settle, a leftover under 2 px is treated as
     * rounding and zeroed, otherwise another snap runs.
     */
    private void onScrollEnd() {
        if (flinging) {
            justify();
        } else if (Math.abs(scrollingOffset) < 2) {
            scrollingOffset = 0;
            invalidate();
        } else {
            justify();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a running fling or settle once the view leaves the window.
        scroller.forceFinished(true);
    }
}
