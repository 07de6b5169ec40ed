/*
 * Draws one dot per page of the bound ViewPager, first all in translucent white, then the current
 * page's dot again in opaque white. It listens for page changes on the pager and passes every
 * event on to an optional outside listener. The dot count is either a fixed number given to
 * setViewPager or, when that is negative, the adapter's count read at each draw and measure. A
 * selected position is folded into that count by modulo.
 */
package com.android.ignite.ui.view.loopviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * ARGB colours: the page colour is white with partial alpha, and the fill colour is opaque
     * white.
     */
    private static final int PAGE_COLOR = 0x88FFFFFF;
    private static final int FILL_COLOR = 0xFFFFFFFF;

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /** Number of dots; -1 takes the count from the pager's adapter. */
    private int count = -1;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp radius converted to pixels; dot centres sit 3 radii apart, which leaves one
        // radius of gap between neighbouring dots.
        radius = 3 * context.getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(PAGE_COLOR);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(FILL_COLOR);
    }

    private int getCount() {
        if (count >= 0) {
            return count;
        }
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Clamps a page index left over from a larger count, such as after the adapter shrank.
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        float spacing = radius * 3;
        float totalWidth = (count - 1) * spacing;
        // Centres the row. For example, with 4 dots and a 6 px radius, centres are 18 px apart and
        // span 54 px, and the first centre sits half of the leftover width in from the left
        // padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, radius, pagePaint);
        }
        canvas.drawCircle(left + currentPage * spacing, cy, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for count × 3 radii of width and one diameter of height, each plus padding and 1
        // px. The drawn row spans count × 3r − r, so it fits.
        int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 3 * radius + 1);
        int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        setViewPager(view, -1);
    }

    @Override
    public void setViewPager(ViewPager view, int count) {
        // Rebinding the same pager only updates the count and redraws, so the listener is never
        // added twice.
        if (viewPager == view) {
            this.count = count;
            invalidate();
            return;
        }
        // Unhooks from the old pager before switching, so that pager stops updating this view.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        this.count = count;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        // Moves the pager and also sets the dot directly, since a selection event may not follow,
        // for example when the item is already current.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        int count = getCount();
        // For example, with 3 dots, position 4 fills dot 1.
        currentPage = count > 0 ? position % count : position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
