/*
 * Holds what LinkMovementMethodExt found under a tap: the matching spans, the Spannable containing
 * them, and the caller's extra object.
 */
package com.android.ignite.framework.widget;

import android.text.Spannable;

public class SpanResult {
	private Object[] spans;

	public Object[] getSpans() {
		return spans;
	}

	public void setSpans(Object[] spans) {
		this.spans = spans;
	}

	public Spannable getSpannable() {
		return spannable;
	}

	public void setSpannable(Spannable spannable) {
		this.spannable = spannable;
	}

	private Spannable spannable;
	
	private Object obj;
	
	/**
	 * obj stays null until setObj is called.
	 */
	public SpanResult(Object[] spans, Spannable spannable) {
		this.spans = spans;
		this.spannable = spannable;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
