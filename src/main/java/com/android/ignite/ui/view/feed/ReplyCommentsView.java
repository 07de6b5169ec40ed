/*
 * A TextView subclass that adds no behaviour of its own; its three constructors pass straight
 * through to TextView, so layouts can inflate it under its own name.
 */
package com.android.ignite.ui.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReplyCommentsView extends TextView {
    
    public ReplyCommentsView(Context context) {
        super(context);
    }
    
    public ReplyCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ReplyCommentsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
