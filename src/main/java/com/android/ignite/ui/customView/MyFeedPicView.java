/*
 * A relative layout that records its own on-screen x position and sets a drag flag when longClick
 * is called. It prints its layout params to stderr on every touch event and passes each event on
 * to the superclass handler.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MyFeedPicView extends RelativeLayout {
    private boolean drag;

    private float original_x;

    public MyFeedPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFeedPicView(Context context) {
        super(context);
    }

    public MyFeedPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * getLocationOnScreen fills a two-element array with x and y, and only the x coordinate is
     * kept.
     */
    public void longClick() {
        drag = true;
        int[] coordinate = new int[2];
        this.getLocationOnScreen(coordinate);

        this.original_x = coordinate[0];
    }



    @Override public boolean onTouchEvent(MotionEvent event) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        System.err.println("lp3:" + lp);
        if (drag) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
            } else if (action == MotionEvent.ACTION_MOVE) {
                event.getX();
            }

        }
        // The result always comes from the superclass, whether or not drag is set.
        return super.onTouchEvent(event);
    }
}
