/*
 * Binds suggested tags into a BaseRecyclerAdapter layout, choosing the look from feed_type parsed
 * as an int. Type 1 loads a 200x200 thumbnail and shows the tag name. Type 11 shows a colour block
 * chosen by position, along with the title and the tag name. Any other type leaves the views as
 * they were, and a non-numeric feed_type makes parseInt throw NumberFormatException.
 */
package com.android.ignite.adapter;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.SuggestTagEntity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.MyPicasso;

import java.util.Collection;

public class SuggestTagAdapter extends BaseRecyclerAdapter<SuggestTagEntity.DataEntity> {

    int[] colors;

    public SuggestTagAdapter(RecyclerView recyclerView, Collection<SuggestTagEntity.DataEntity> datas, int itemLayoutId) {
        super(recyclerView, datas, itemLayoutId);
        // Colours that give type 11 items their background, picked by position modulo the array
        // length.
        colors = AppUtils.getFeedArticleColors();
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, SuggestTagEntity.DataEntity item) {
        ImageView mImageView = (ImageView) holder.findView(R.id.iv);
        TextView mTitleTv = (TextView) holder.findView(R.id.nameTv);
        TextView mTagTitle = (TextView) holder.findView(R.id.tag_title);
        int type = Integer.parseInt(item.feed_type);
        String imageUrl = null;
        if (type == 1) {
            // The title view is hidden explicitly because a recycled view may have shown it for a
            // type 11 item.
            mTagTitle.setVisibility(View.GONE);
            imageUrl = ApiUrls.getThumbnailUrl(item.img, 200, 200);
            MyPicasso.getInstance(context).load(imageUrl).into(mImageView);
            mTitleTv.setText(item.tag);
        } else if (type == 11) {
            mTagTitle.setVisibility(View.VISIBLE);
            // Cancels any pending load on this recycled view so an earlier type 1 image cannot
            // land on top of the colour.
            MyPicasso.getInstance(context).cancelRequest(mImageView);
            // Example: with 4 colours, position 5 uses index 1.
            mImageView.setImageDrawable(new ColorDrawable(colors[position % colors.length]));
            mTagTitle.setText(item.title);
            mTitleTv.setText(item.tag);
        }
    }
}
