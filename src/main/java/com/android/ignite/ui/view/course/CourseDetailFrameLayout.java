/*
 * Sizes a FrameLayout to fill the screen width and a fixed fraction of it in height, ignoring the
 * sizes the parent offers; in the layout editor the parent's specs pass through unchanged.
 */
package com.android.ignite.ui.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.ignite.utils.Config;

public class CourseDetailFrameLayout extends FrameLayout {

    public CourseDetailFrameLayout(Context context) {
        super(context);
    }

    public CourseDetailFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseDetailFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isInEditMode()) {
            int width = Config.getScreenWidth();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // Height is 0.5625 (9/16) of width, truncated: a 1080-pixel-wide screen gives 607.5,
            // which is measured as 607.
            float heightScale = 0.5625f;
            float height = width * heightScale;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
