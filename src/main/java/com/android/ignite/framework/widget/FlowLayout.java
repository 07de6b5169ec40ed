/*
 * Adds nothing of its own: all three constructors pass straight to the customView FlowLayout, so
 * the widget can be named from the framework package.
 */
package com.android.ignite.framework.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The flow layout under the framework name its older callers use; rows are laid out by
 * ui.customView.FlowLayout, whose LayoutParams this class shares.
 */
public class FlowLayout extends com.android.ignite.ui.customView.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
