/*
 * Abstract frame-layout base for pull progress indicators, which also take pull-to-refresh state
 * callbacks through the interface it implements. It gives full-width, content-height layout params
 * for placing the indicator, and it lets a caller push the indicator down with a top margin.
 */
package com.android.ignite.ui.customView.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base layout for a Google style progress indicator shown while pulling.
 */
public abstract class GoogleStyleProgressLayout extends FrameLayout implements IGoogleStyleProgressLayout {

    public GoogleStyleProgressLayout(Context context, TypedArray attrs) {
        super(context);
    }

    public static FrameLayout.LayoutParams createDefaultLayoutParams(Context context) {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    public FrameLayout.LayoutParams createLayoutParams() {
        return createDefaultLayoutParams(getContext());
    }

    public void setTopMargin(int marginTop){
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The margin changes only when the current params are FrameLayout params; with no params
        // set yet, or params of another type, the call does nothing.
        if(layoutParams instanceof FrameLayout.LayoutParams){
            ((FrameLayout.LayoutParams) layoutParams).topMargin = marginTop;
        }
    }

}
