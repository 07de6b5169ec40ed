/*
 * Frame layout whose size comes from the screen width rather than from its parent. init reads an
 * aspect ratio and a width offset from the ScaleImage styleable, and onMeasure turns them into
 * exact specs before delegating to FrameLayout, so children are measured inside that fixed box.
 */
package com.android.ignite.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.ignite.R;
import com.android.ignite.utils.Config;

public class ScaleFrameLayout extends FrameLayout {
    private float aspectRatio = 0;
    private float widthOffset = 0;
    
    public ScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ScaleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
    public ScaleFrameLayout(Context context) {
        super(context);
        init(context, null, 0);
    }
    
    /**
     * In the layout editor nothing is read, so aspectRatio stays 0 and onMeasure falls back to
     * normal measuring; otherwise a missing ratio attribute defaults to 1, which gives a square.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScaleImage, defStyle, 0);
            aspectRatio = array.getFloat(0, 1f);
            // also read the view width offset
            widthOffset = array.getDimension(1, 0);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //  If a width offset is defined we measure frame layout width as screenWidth - widthOffset
        if (!isInEditMode() && aspectRatio != 0) {
            int frameWidth = Config.getScreenWidth();
            if (widthOffset > 0) {
                // The compound assignment narrows the float result back to int: 1080 - 40.5 gives
                // 1039.
                frameWidth -= widthOffset;
            }
            
            // Height is the width times the ratio, truncated: 1040 wide at a ratio of 0.5 gives
            // 520.
            int frameHeight = (int) (frameWidth * aspectRatio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(frameWidth, 
                    MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(frameHeight, 
                    MeasureSpec.EXACTLY);
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
