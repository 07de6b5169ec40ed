/*
 * Scroll view that pins a copy of the nearest "sticky"-tagged descendant at a fixed distance
 * (headViewTopOffset) below its top edge. A layout pass with changed bounds collects tagged views
 * from the first child. Every layout and scroll then runs showStickyView, which picks the current
 * pinned view and the push-up offset, starts or stops StickyInvalidateTask and reports the state
 * to the CustomScrollLinstener. dispatchDraw paints the pinned copy over the children.
 * dispatchTouchEvent shifts touches that land on the copy so they reach the real view. The
 * StickyInvalidateTask reads the package-visible fields mCurrentStickyView and
 * mStickyViewTopOffset.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public class StickyScrollView extends PullToZoomView {
    /**
     * Tag for views that should stick and have constant drawing. e.g. TextViews,
     * ImageViews etc
     */

    private static final String	STICKY	= "sticky";
    /**
     * Filled by findViewByStickyTag and read on every showStickyView call.
     */
    private List<View> mStickyViews = new LinkedList<View>();
    
    View mCurrentStickyView;
    /**
     * Zero or negative. It moves the pinned copy up while the next sticky view pushes into it.
     */
    int mStickyViewTopOffset;
    
    // 增加偏移量头布局高度
    private int headViewTopOffset = 300;

    private Runnable mInvalidataRunnable = new StickyInvalidateTask(this);

    private float density;
    /**
     * True when this view has not yet seen an ACTION_DOWN in the current gesture, so onTouchEvent
     * creates one.
     */
    private boolean hasNotDoneActionDown = true;
    private Drawable mShadowDrawable;
    private int defaultShadowHeight = 10;// dp
    
    /**
     * True while the current gesture started inside the pinned copy's area.
     */
    private boolean redirectTouchToStickyView;
	private CustomScrollLinstener customScrollLinstener;

    
    public interface CustomScrollLinstener{
    	public void onScrollChanged(int l, int t, int oldl, int oldt);
    	// state: 1 while a sticky view is shown, 0 otherwise
    	public void dispatchDraw(int state,int offset);
    }
    
    public void setCustomScrollLinstener(CustomScrollLinstener customScrollLinstener) {
		this.customScrollLinstener=customScrollLinstener;
	}

	public void setHeadViewTopOffset(int headViewTopOffset) {
		this.headViewTopOffset = headViewTopOffset;
	}

	public StickyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Collects all descendants whose tag contains "sticky".
     */
    private void findViewByStickyTag(ViewGroup root) {
        int childCount = root.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = root.getChildAt(i);
            String tag = getStringTagForView(childView);
            // A missing tag becomes the string "null", which never matches.
            if (tag.contains(STICKY)) {
                mStickyViews.add(childView);
            }

            if (childView instanceof ViewGroup) {
                findViewByStickyTag((ViewGroup) childView);
            }
        }

    }

    private String getStringTagForView(View v) {
        Object tagObject = v.getTag();
        return String.valueOf(tagObject);
    }

    /**
     * Called each time the view is scrolled or laid out. Finds the sticky view
     * to draw and the next one below it, which pushes the current one up.
     */
    private void showStickyView() {
        View curStickyView = null;
        View nextStickyView = null;

        for (View stickyView : mStickyViews) {
            int top = stickyView.getTop() - headViewTopOffset - getScrollY();
            // Views at or above the pin line are candidates to pin. The lowest of them wins,
            // because its relative top is the largest value that is still at most 0. Views below
            // the line compete to be next, and the one with the smallest positive top wins.
            if (top <= 0) {
                if (curStickyView == null
                        || top > curStickyView.getTop() - headViewTopOffset - getScrollY()) {
                    curStickyView = stickyView;
                } 
            } else if (nextStickyView == null
                    || top < nextStickyView.getTop() - headViewTopOffset - getScrollY()) {
                nextStickyView = stickyView;
            }
        }

        if (curStickyView != null) {
            // Example: the next view is 30 px below the line and the current view is 50 px tall,
            // so min(0, 30 - 50) = -20. The copy is drawn 20 px higher.
            mStickyViewTopOffset = nextStickyView == null ? 0
                    : Math.min(
                    0,
                    nextStickyView.getTop() - curStickyView.getHeight()
                    - headViewTopOffset - getScrollY());
            mCurrentStickyView = curStickyView;
            if(customScrollLinstener!=null){
            	customScrollLinstener.dispatchDraw(1,mStickyViewTopOffset);
            }
            // Keeps the pinned area redrawing through StickyInvalidateTask while something is
            // pinned.
            post(mInvalidataRunnable);
        } else {
            mCurrentStickyView = null;
            // Stops the repeating invalidate task, because nothing is pinned.
            removeCallbacks(mInvalidataRunnable);
            if(customScrollLinstener!=null){
            	customScrollLinstener.dispatchDraw(0,mStickyViewTopOffset);
            }
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the pinned copy paints over them.
        super.dispatchDraw(canvas);
        if (mCurrentStickyView != null) {
            canvas.save();

            // Moves the origin to the pin line in content coordinates, shifted by the push-up
            // offset.
            canvas.translate(0, getScrollY() + mStickyViewTopOffset + headViewTopOffset);
            
            int top=0;
            int right=mCurrentStickyView.getWidth();
            // Clip covers the pinned view's own height.
            int bottom=mCurrentStickyView.getHeight();
            
            
            if (mShadowDrawable != null) {
            	top=0;
            	right=mCurrentStickyView.getWidth();
            	// With a shadow drawable, the clip also covers defaultShadowHeight converted from
            	// dp to px. Density 3 gives (int)(30.5) = 30 px.
            	bottom=(int) (defaultShadowHeight * density + 0.5F)+mCurrentStickyView.getHeight();
            }
            canvas.clipRect(0, top, right, bottom);
            mCurrentStickyView.draw(canvas);

            canvas.restore();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            redirectTouchToStickyView = true;
        }

        if (redirectTouchToStickyView) {
            redirectTouchToStickyView = mCurrentStickyView != null;
            if (redirectTouchToStickyView) {
                // Redirection stays on only while the touch lies within the pinned copy's screen
                // rectangle. Once it leaves, the flag stays off until the next ACTION_DOWN.
                redirectTouchToStickyView = ev.getY() >= (mStickyViewTopOffset + headViewTopOffset)
                        && ev.getY() <= (mCurrentStickyView.getHeight() + mStickyViewTopOffset + headViewTopOffset)
                        && ev.getX() >= mCurrentStickyView.getLeft()
                        && ev.getX() <= mCurrentStickyView.getRight();
            }
        }

        if (redirectTouchToStickyView) {
            // Moves the touch from the copy's on-screen position to the real view's position in
            // the content, so a child under the copy gets the event.
            ev.offsetLocation(0,
                    (getScrollY() + mStickyViewTopOffset + headViewTopOffset - mCurrentStickyView.getTop()) * -1);
        }

        return super.dispatchTouchEvent(ev);
        
    }

    private float xDistance, yDistance, xLast, yLast;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();

			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			// Once total horizontal travel exceeds vertical travel, this view stops intercepting,
			// so a horizontal drag stays with the child.
			if (xDistance > yDistance) {
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (redirectTouchToStickyView) {
            // A redirected event is shifted again by the scroll and push-up offsets relative to
            // the pinned view's top before this view scrolls on it.
            ev.offsetLocation(0,
                    getScrollY() + mStickyViewTopOffset -mCurrentStickyView.getTop());
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hasNotDoneActionDown = false;
        }

        // If a move arrives before this view has seen a down, which happens when a child took the
        // down, a copied ACTION_DOWN is sent first so the scroll logic has a starting point.
        if (hasNotDoneActionDown) {
            MotionEvent down = MotionEvent.obtain(ev);
            down.setAction(MotionEvent.ACTION_DOWN);
            super.onTouchEvent(down);
            hasNotDoneActionDown = false;
        }

        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Resets the flag at the end of a gesture so the next one creates a down again if
            // needed.
            hasNotDoneActionDown = true;
        }

        return super.onTouchEvent(ev);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Tagged views are searched for only in the first child, and only when the bounds
            // changed.
            findViewByStickyTag((ViewGroup) getChildAt(0));
        }
        showStickyView();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(customScrollLinstener!=null){
        	customScrollLinstener.onScrollChanged(l,t,oldl,oldt);
        }
        // Picks the pinned view again for every scroll position.
        showStickyView();
    }
}
