/*
 * Square image view: after normal measuring, its height is set to its measured width.
 */
package com.android.ignite.framework.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that is always as high as it is wide (gallery grid cells).
 */
public class SquaredImageView extends ImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Super runs first so the width is resolved; the height spec is then ignored, so a
        // 240px-wide cell becomes 240x240 even in a shorter parent.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
