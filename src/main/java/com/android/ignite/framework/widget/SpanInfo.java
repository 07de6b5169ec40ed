/*
 * Read-only holder that pairs a Spannable with an array of span objects and an arbitrary tag.
 */
package com.android.ignite.framework.widget;

import android.text.Spannable;

public class SpanInfo {

    private Object[] spans;
    private Spannable text;
    private Object tag;

    public Object[] getSpans() {
        return spans;
    }

    public Spannable getText() {
        return text;
    }

    public Object getTag() {
        return tag;
    }

}
