/*
 * Fills gallery cells for suggested tags. The feed type is parsed from a string field: a type 1
 * entry loads a 200x200 image with its tag, and a type 11 entry shows a solid color from the feed
 * article palette with its title and tag.
 */
package com.android.ignite.adapter;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.SuggestTagEntity;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;

import java.util.Collection;

public class GalleryAdapter extends BaseRecyclerAdapter<SuggestTagEntity.DataEntity> {
    int[] resColor;
    public GalleryAdapter(RecyclerView v, Collection<SuggestTagEntity.DataEntity> datas,
                          int itemLayoutId) {
        super(v, datas, itemLayoutId);

        resColor = AppUtils.getFeedArticleColors();
    }

    @Override
    protected void bindData(BaseViewHolder viewHolder, int position,
                              final SuggestTagEntity.DataEntity item) {
        ImageView iv = (ImageView) viewHolder.findView(R.id.iv);
        TextView tv_tag = (TextView) viewHolder.findView(R.id.nameTv);
        TextView tv_title = (TextView) viewHolder.findView(R.id.tag_title);
        // A feed_type that is not a number throws NumberFormatException; types other than 1 and 11
        // leave the recycled views unchanged.
        int feed_type = Integer.parseInt(item.feed_type);
        if(feed_type == 1) {
            tv_title.setVisibility(View.GONE);
            String url= ApiUrls.getFeedImageUrl(item.img, 200 ,200);
            MyPicasso.with(context)
                    .load(url)
                    .into(iv);
            tv_tag.setText(item.tag);
        }
        else if(feed_type == 11) {
            tv_title.setVisibility(View.VISIBLE);
            // Cancelling first stops a load started for a type 1 item on this recycled view from
            // replacing the color later.
            MyPicasso.with(context).cancelRequest(iv);
            // The color is chosen by position modulo the palette length; for example, position 5
            // with four colors uses index 1.
            iv.setImageDrawable(new ColorDrawable(resColor[position%(resColor.length)]));
            tv_title.setText(item.title);
            tv_tag.setText(item.tag);
        }




    }

}
