/*
 * Shows a tag string and, during layout, moves itself vertically so it sits centred inside a fixed
 * dimension_70 height, whatever top its parent assigns.
 */
package com.android.ignite.ui.view.post;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.ignite.R;

public class TagImageView extends TextView {
    private String tag;

    public TagImageView(Context context) {
        super(context);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A covariant override of View.getTag, so it returns the string given to set() rather than any
     * object stored with setTag.
     */
    @Override
    public String getTag() {
        return tag;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Vertically center within the dimension_70 height
        int minus = (int) getResources().getDimension(R.dimen.dimension_70);
        // E.g. dimension_70 of 70 px and a 30 px tall view give top = (70 - 30) / 2 = 20; a view
        // taller than the dimension gets a negative top.
        top = (minus - (bottom - top)) / 2;
        bottom = top + getHeight();
        setLeft(left);
        setTop(top);
        setRight(right);
        setBottom(bottom);

        super.onLayout(changed, left, top, right, bottom);
    }

    public void set(String tag) {
        setText(tag);
        this.tag = tag;
    }
}
