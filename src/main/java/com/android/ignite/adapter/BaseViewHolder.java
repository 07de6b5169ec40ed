/*
 * Wraps a RecyclerView row, looking up child views through a SparseViewHolder helper and loading
 * images into them with MyPicasso.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.utils.MyPicasso;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    SparseViewHolder helper;

    public BaseViewHolder(View itemView) {
        super(itemView);
        helper = new SparseViewHolder(itemView);
    }

    public Context getContext() {
        return helper.rootView.getContext();
    }

    public <T extends View> T findView(int viewId) {
        return helper.findView(viewId);
    }

    /**
     * Casts the view to ImageView, shows the placeholder color while loading and on failure,
     * centre-crops to fit the view, and returns this so calls can be chained.
     */
    public BaseViewHolder loadImage(int viewId, String url) {
        ImageView view = (ImageView) findView(viewId);
        MyPicasso.getInstance(getContext())
                .load(url)
                .placeholder(R.color.place_img_color)
                .error(R.color.place_img_color).centerCrop().fit().into(view);
        return this;
    }
}
