/*
 * Adds no behaviour of its own: each constructor passes its arguments straight to FlowLayout, so
 * all measuring, wrapping and placing of the labels happens there.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签布局: holds tag labels, wrapped into as many rows as they need (a FlowLayout).
 */
public class LabelLayout extends FlowLayout {

    public LabelLayout(Context context) {
        super(context);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
