/*
 * Binds tag feed entries to cards in a RecyclerView through the base adapter's view holder. For
 * each item it toggles the like and comment counters, then branches on the numeric feed type. Type
 * 1 sizes the picture to the image's aspect ratio, type 2 shows a video thumbnail with a play
 * icon, and type 11 shows an article title over a cycling drawable. A click listener set on each
 * bind opens a feed list screen for types 1 and 2 and a post screen for any other type.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.TagDetailEntity;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.customView.SelectableRoundedImageView;
import com.android.ignite.ui.view.feed.HotCommentTextView;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;

import java.util.List;

public class TagDetailAdapter extends BaseRecyclerAdapter<TagDetailEntity.DataEntity.FeedsEntity> {

    /**
     * Drawable resource ids for article cards; bindData picks one by position modulo the array
     * length, so consecutive article cards cycle through them.
     */
    int[] resColor = AppUtils.getFeedArticleDrawables();

    public TagDetailAdapter(RecyclerView v, List<TagDetailEntity.DataEntity.FeedsEntity> datas, int itemLayoutId) {
        super(v, datas, itemLayoutId);
    }

    @Override
    protected void bindData(BaseViewHolder viewHolder, int position, final TagDetailEntity.DataEntity.FeedsEntity item) {
        SelectableRoundedImageView imageView = viewHolder.findView(R.id.news_pic);
        HotCommentTextView contentView = viewHolder.findView(R.id.news_title);
        ImageView imageViewLike = viewHolder.findView(R.id.like);
        ImageView play_icon = viewHolder.findView(R.id.play_icon);
        ImageView imageViewComment = viewHolder.findView(R.id.comment);
        TextView tv_likeNum = viewHolder.findView(R.id.like_num);
        final TextView tv_commentNum = viewHolder.findView(R.id.comment_num);
        TextView text_article = viewHolder.findView(R.id.article_title);

        imageView.setCornerRadiiDP(4, 4, 0, 0);// 只设置上圆角

        // Card width is half the screen width minus 30dp of margins; on a 1080px screen at density
        // 3 that is (1080 - 90) / 2 = 495px. itemHeight is built the same way from the screen
        // height, and the smaller of the two becomes the video card height.
        int itemWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 30)) / 2;
        int itemHeight = (DensityUtils.getScreenHeight(context) - DensityUtils.dpToPx(context, 30)) / 2;
        int width = Math.min(itemHeight, itemWidth);
        int height = width;

        ViewGroup.LayoutParams param = imageView.getLayoutParams();

        // The whole counter bar is hidden only when both counts are zero; the blocks below show
        // each icon and number only for a count above zero.
        if (item.feed.cmt_count == 0 && item.feed.fav_count == 0) {
            viewHolder.findView(R.id.like_c_view).setVisibility(View.GONE);
        } else {
            viewHolder.findView(R.id.like_c_view).setVisibility(View.VISIBLE);
        }

        if (item.feed.cmt_count > 0) {
            imageViewComment.setVisibility(View.VISIBLE);
            tv_commentNum.setVisibility(View.VISIBLE);
            tv_commentNum.setText(item.feed.cmt_count + "");
        } else {
            imageViewComment.setVisibility(View.GONE);
            tv_commentNum.setVisibility(View.GONE);
        }

        if (item.feed.fav_count > 0) {
            imageViewLike.setVisibility(View.VISIBLE);
            tv_likeNum.setVisibility(View.VISIBLE);
            tv_likeNum.setText(item.feed.fav_count + "");
        } else {
            imageViewLike.setVisibility(View.GONE);
            tv_likeNum.setVisibility(View.GONE);
        }

        // The type arrives as a string and must parse as an integer; it is final so the click
        // listener can read it.
        final int type = Integer.parseInt(item.feed.type);
        if (type == 1) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            play_icon.setVisibility(View.GONE);
            text_article.setVisibility(View.GONE);
            String mComment = item.feed.content.text.trim();
            if (!TextUtils.isEmpty(mComment)) {
                contentView.setVisibility(View.VISIBLE);
                contentView.set(mComment, null);
            } else {
                contentView.setVisibility(View.GONE);
            }
            TagDetailEntity.DataEntity.FeedsEntity.FeedEntity.ContentEntity comment = item.feed.content;
            // Only the first image is used, and its key and size drive both the view size and the
            // requested URL.
            String image_name = comment.images.get(0).key;
            int img_width = comment.images.get(0).width;
            int img_height = comment.images.get(0).height;

            // Falls back to a ratio of 1 when the height is zero, giving a square card; an 800x600
            // image on a 495px card gives rate 1.333 and h 371.
            float rate = img_height == 0 ? 1 : (float) img_width / img_height;
            int w = itemWidth;
            int h = (int) (w / rate);

            param.width = w;
            param.height = h;
            imageView.setLayoutParams(param);

            String file = ApiUrls.getFeedImageUrl(image_name, w, h);
            MyPicasso.with(context).
                    load(file).
                    placeholder(R.color.place_img_color).
                    error(R.color.place_img_color).
                    fit().
                    into(imageView);
        } else if (type == 2) {
            text_article.setVisibility(View.GONE);
            play_icon.setVisibility(View.VISIBLE);
            String mComment = item.feed.content.text.trim();
            if (!TextUtils.isEmpty(mComment)) {
                contentView.setVisibility(View.VISIBLE);
                contentView.set(mComment, null);
            } else {
                contentView.setVisibility(View.GONE);
            }
            TagDetailEntity.DataEntity.FeedsEntity.FeedEntity.ContentEntity.VideoEntity video = item.feed.content.
                    videos.get(0);
            param.width = itemWidth;
            param.height = height;
            imageView.setLayoutParams(param);
            String file;
            // With no thumbnail list, a frame URL is built from the video key; otherwise the first
            // thumbnail is requested, both at the video's own resolution rather than the card
            // size.
            if (video.thumbs == null || video.thumbs.size() == 0) {
                file = ApiUrls.getVideoFrameUrl(video.key, video.resolution.width, video.resolution.height);
            } else {
                file = ApiUrls.getFeedImageUrl(video.thumbs.get(0), video.resolution.width, video.resolution.height);
            }
            viewHolder.loadImage(R.id.news_pic, file);

        } else if (type == 11) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            text_article.setVisibility(View.VISIBLE);
            play_icon.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            String art = item.feed.content.title;
            text_article.setText(art);
            param.width = itemWidth;
            param.height = itemWidth;
            imageView.setLayoutParams(param);
            // Article cards load a local drawable rather than a URL.
            MyPicasso.with(context).
                    load(resColor[position % resColor.length]).
                    placeholder(R.color.place_img_color).
                    error(R.color.place_img_color).
                    centerCrop().fit().
                    into(imageView);
        }

        // The listener is replaced on every bind and captures this item and type, so a reused card
        // opens the entry it currently shows.
        viewHolder.findView(R.id.card_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                if (type == 1 || type == 2) {
                    intent = new Intent(context, FeedDetailListActivity.class);
                    // The feed list screen takes the id parsed to an int, while the post screen
                    // gets the raw string under a different key.
                    intent.putExtra("FEED_ID", Integer.parseInt(item.feed_id));
                    intent.putExtra("isJump", true);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, PostDetailActivity.class);
                    intent.putExtra("ID", item.feed_id);
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still attached to the card when the row leaves the window, so it
        // does not carry over when the holder is reused.
        View card_view = holder.itemView.findViewById(R.id.card_view);
        card_view.clearAnimation();
    }
}
