/*
 * A plain text row for the tag search list: set puts the given string in as the view's text, and
 * nothing else is stored or styled in code.
 */
package com.android.ignite.ui.view.post;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One row of the tag search list: shows a tag name.
 */
public class TagItemView extends TextView {

    public TagItemView(Context context) {
        super(context);
    }

    public TagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void set(String tag) {
        setText(tag);
    }
}
