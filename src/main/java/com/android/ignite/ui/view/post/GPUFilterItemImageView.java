/*
 * Binds a GPUFilter to one strip item. The two child views are looked up once after inflation.
 * Each call to set then copies the filter's picture, name and selection state onto them.
 */
package com.android.ignite.ui.view.post;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.post.GPUFilter;

/**
 * One filter in the filter strip of the image editor: its sample picture and name; the chosen
 * filter is framed and its name coloured.
 */
public class GPUFilterItemImageView extends LinearLayout {

    private ImageView imageView;
    private TextView nameView;

    public GPUFilterItemImageView(Context context) {
        super(context);
    }

    public GPUFilterItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUFilterItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children come from the XML this view is inflated from. Until this runs, both fields
        // are null, so set must only be called on an inflated instance.
        imageView = (ImageView) findViewById(R.id.filter_image);
        nameView = (TextView) findViewById(R.id.filter_name);
    }

    public void set(GPUFilter filter) {
        imageView.setImageResource(filter.getImage_resource());
        nameView.setText(filter.getText_resource());
        // Both branches below set the frame and the text colour, so a view reused for another
        // filter never keeps the previous filter's selected look. Background resource 0 removes
        // the frame.
        imageView.setSelected(filter.isSelected());
        if (filter.isSelected()) {
            imageView.setBackgroundResource(R.color.filter_item_selected);
            nameView.setTextColor(getResources().getColor(R.color.filter_item_selected));
        } else {
            imageView.setBackgroundResource(0);
            nameView.setTextColor(getResources().getColor(R.color.filter_item_normal));
        }
    }
}
