/*
 * Handles touches itself instead of using the standard click. A DOWN tints the image with a
 * translucent dark filter, any UP or CANCEL clears the tint, and an UP inside the bounds calls the
 * listener. Every event is consumed and super is never called, so listeners set through
 * setOnClickListener never fire.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image button that darkens while pressed and reports a tap to its FilterImageClickListener.
 */
public class FilterImageView extends ImageView {

    /** Grey laid over the image while it is pressed. */
    private static final int PRESSED_FILTER = Color.argb(0x55, 0, 0, 0);

    private FilterImageClickListener clickListener;

    public FilterImageView(Context context) {
        super(context);
    }

    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClickListener(FilterImageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // SRC_ATOP draws the grey only over the image's non-transparent pixels.
                setColorFilter(PRESSED_FILTER, PorterDuff.Mode.SRC_ATOP);
                return true;
            case MotionEvent.ACTION_UP:
                clearColorFilter();
                float x = event.getX();
                float y = event.getY();
                // The bounds test uses the UP position. For example, lifting 5 px beyond the right
                // edge clears the tint without a click.
                if (x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight() && clickListener != null) {
                    clickListener.onClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearColorFilter();
                return true;
            default:
                return true;
        }
    }

    public interface FilterImageClickListener {
        void onClick();
    }
}
