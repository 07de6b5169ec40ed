/*
 * Builds the left-pointing tag from its own layout. The constructor inflates tag_view_left into
 * this view and points the inherited icon, pointer and label fields at its children. The attach
 * and detach callbacks then call the TagView methods setVisible and clearAnim.
 */
package com.android.ignite.ui.view.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.android.ignite.R;

/**
 * Image tag whose pointer sits on its left side, the label on the other; its view tag is
 * "left", which tells the direction when the tags of a photo are saved.
 */
public class TagViewLeft extends TagView {

    public TagViewLeft(Context context) {
        this(context, null);
    }

    public TagViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This inflates with this view as parent and attaches the result, so the findViewById
        // calls below find the new children. Those calls must come after this line, or they return
        // null.
        LayoutInflater.from(context).inflate(R.layout.tag_view_left, this, true);
        blackIcon1 = (ImageView) findViewById(R.id.tag_black_icon1);
        blackIcon2 = (ImageView) findViewById(R.id.tag_black_icon2);
        viewPointer = (ImageView) findViewById(R.id.tag_pointer);
        textview = (TagLabelView) findViewById(R.id.tag_text);
        setTag("left");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pointer pulses while the tag is on screen.
        setVisible();
    }

    @Override
    protected void onDetachedFromWindow() {
        // clearAnim runs before the superclass detach, as the counterpart of the setVisible call
        // on attach.
        clearAnim();
        super.onDetachedFromWindow();
    }
}
