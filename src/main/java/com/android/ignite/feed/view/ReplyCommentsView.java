/*
 * Adds nothing to TextView: all three constructors pass straight to the superclass, so it behaves
 * as a plain TextView under its own type name, which layouts can reference.
 */
package com.android.ignite.feed.view;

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
