/*
 * Shows a list of feed entries in a RecyclerView, with each entry drawn as one of two view types.
 * A null entry is a recommendation slot drawn as a lone rounded image (view type 1). Any other
 * entry inflates a card (view type 2), which is filled according to the feed's type: 1 for an
 * image post, 2 for a video, 11 for an article. Callers append entries through addFeeds or
 * addFeedsAndRefresh. The RecyclerView then calls getItemViewType, onCreateViewHolder →
 * createFeedViewHolder and onBindViewHolder → bindFeedView, which sizes images from the screen and
 * loads them through MyPicasso. Links in HTML comments become FeedLinkSpan instances that open
 * FeedDetailListActivity for that feed.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedCommentImage;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.customView.LinkMovementMethodOverride;
import com.android.ignite.ui.customView.SelectableRoundedImageView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Feed> feeds;
    private LayoutInflater inflater;
    /**
     * Background pictures for article cards, taken from AppUtils.getFeedArticleDrawables and
     * picked by position modulo the array length.
     */
    int [] colors;

    public FeedAdapter(Context context) {
        this.context = context;
        feeds = new ArrayList<>();
        inflater = LayoutInflater.from(context);
       colors= AppUtils.getFeedArticleDrawables();
    }

    /**
     * Type 1 makes a bare SelectableRoundedImageView the whole item view, which FeedViewHolder
     * detects with instanceof. Type 2 inflates infos_list against the parent for layout params
     * without attaching it. Any other type returns null, but getItemViewType only yields 1 or 2.
     */
    public FeedViewHolder createFeedViewHolder(ViewGroup parent, int viewType) {
        FeedViewHolder holder = null;
        if (viewType == 1) {
            SelectableRoundedImageView selectableRoundedImageView = new SelectableRoundedImageView(context);
            ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            selectableRoundedImageView.setLayoutParams(viewParams);
            holder = new FeedViewHolder(selectableRoundedImageView);
        } else if (viewType == 2) {
            View feedLayout = inflater.inflate(R.layout.infos_list, parent, false);
            holder = new FeedViewHolder(feedLayout);
        }
        return holder;
    }

    /**
     * May return null for a recommendation slot. Throws IndexOutOfBoundsException for a position
     * outside the list.
     */
    public Feed getFeed(int position) {
        return feeds.get(position);
    }

    public void clear() {
        if (feeds != null) {
            // Notifies so the RecyclerView drops every row at once.
            feeds.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Every branch sets visibility both ways because holders are recycled; a row keeps whatever an
     * earlier binding left unless it is overwritten here. For view type 1 the feed is null, so
     * that branch reads nothing from it.
     */
    public void bindFeedView(FeedViewHolder holder, int position) {
        Feed feed = feeds.get(position);
        // Default rounding is on the top corners only; the recommendation branch overrides it to
        // all four.
        holder.image.setCornerRadiiDP(4, 4, 0, 0);
        // Half of the screen width after removing 30dp. Example: on a 1080px-wide screen at
        // density 3, 30dp is 90px, giving (1080 - 90) / 2 = 495.
        int maxSize = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 30.0F)) / 2;
        // The same half-size taken from the height, capped by maxSize. Example: a 1920px-tall
        // screen gives (1920 - 90) / 2 = 915, so the min keeps 495.
        int defaultMaxSize = Math.min(maxSize, (DensityUtils.getScreenHeight(context) - DensityUtils.dpToPx(context, 30.0F)) / 2);
        ViewGroup.LayoutParams imageParams = holder.image.getLayoutParams();
        if (getItemViewType(position) == 1) {
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            Drawable drawable = context.getResources().getDrawable(R.drawable.expert_recommend);
            // Height-to-width ratio of the bundled drawable. Example: a 300x200 drawable gives r =
            // 0.667, so with maxSize 495 the height is 330, while the width is half the screen.
            float r = drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
            imageParams.width = DensityUtils.getScreenWidth(context) / 2;
            imageParams.height = (int) (r * maxSize);
            holder.image.setLayoutParams(imageParams);
            holder.image.setCornerRadiiDP(4, 4, 4, 4);
            // A null key makes loadImage show the bundled expert_recommend drawable instead of
            // fetching anything.
            holder.loadImage(null);
        } else {
            // The whole counter bar is hidden only when both counts are zero. Each icon and number
            // pair is then hidden on its own when its count is zero.
            if (feed.getCmt_count() == 0 && feed.getFav_count() == 0) {
                holder.likeContainer.setVisibility(View.GONE);
            } else {
                holder.likeContainer.setVisibility(View.VISIBLE);
            }
            if (feed.getCmt_count() > 0) {
                // Concatenating with "" turns the count into text; passing a bare int to setText
                // would be read as a string resource id.
                holder.commentCount.setText("" + feed.getCmt_count());
                holder.commentIcon.setVisibility(View.VISIBLE);
                holder.commentCount.setVisibility(View.VISIBLE);
            } else {
                holder.commentIcon.setVisibility(View.GONE);
                holder.commentCount.setVisibility(View.GONE);
            }
            if (feed.getFav_count() > 0) {
                holder.likeCount.setText("" + feed.getFav_count());
                holder.likeIcon.setVisibility(View.VISIBLE);
                holder.likeCount.setVisibility(View.VISIBLE);
            } else {
                holder.likeIcon.setVisibility(View.GONE);
                holder.likeCount.setVisibility(View.GONE);
            }
            if (feed.getType() == 1) {
                // 图片展示
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.playIcon.setVisibility(View.GONE);
                holder.articleTitle.setVisibility(View.GONE);
                String textString = feed.getComment().trim();
                if (!TextUtils.isEmpty(textString)) {
                    // Any '<' makes the comment be treated as HTML. LinkMovementMethod plus the
                    // override touch listener make the spans tappable.
                    if (textString.contains("<")) {
                        holder.title.setText(Html.fromHtml(textString));
                        holder.title.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.title.setOnTouchListener(new LinkMovementMethodOverride());
                        CharSequence text = holder.title.getText();
                        // Rebuilds the text: it copies the characters, drops every span
                        // (formatting included), then lays a FeedLinkSpan over each former URLSpan
                        // range. Tapping a link therefore opens this feed's detail instead of the
                        // URL. EXCLUSIVE_INCLUSIVE lets the span grow if text is inserted at its
                        // end.
                        if (text instanceof Spannable) {
                            int end = text.length();
                            Spannable sp = (Spannable) holder.title.getText();
                            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
                            SpannableStringBuilder style = new SpannableStringBuilder(text);
                            style.clearSpans();
                            for (URLSpan urlSpan : urlSpans) {
                                FeedLinkSpan urlLinkSpan = new FeedLinkSpan(feeds.get(position).getFeed_id());
                                style.setSpan(urlLinkSpan, sp.getSpanStart(urlSpan),
                                        sp.getSpanEnd(urlSpan),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            holder.title.setText(style);
                        }
                    } else {
                        holder.title.setText(textString);
                    }
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.GONE);
                }
                // Only the first image of the first comment-image group is shown. When there is
                // none, the image view's size and content are left as they were.
                if (feed.getFeedCommentImages() != null
                        && feed.getFeedCommentImages().size() != 0
                        && feed.getFeedCommentImages().get(0).getImages().size() != 0) {
                    String imageKey = feed.getFeedCommentImages().get(0).getImages().get(0).key;
                    int width = feed.getFeedCommentImages().get(0).getImages().get(0).width;
                    int height = feed.getFeedCommentImages().get(0).getImages().get(0).height;
                    float imageRate = 1f;
                    // A zero height keeps the ratio at 1, so the image becomes a square instead of
                    // dividing by zero.
                    if (height != 0) {
                        imageRate = (float) width / height;
                    }
                    int deviceWidth = maxSize;
                    // The height follows the image's aspect ratio at full width. Example: an
                    // 800x600 image gives a rate of 1.333, so with maxSize 495 the height is 371,
                    // and the thumbnail is requested at exactly 495x371.
                    int minSize = (int) (deviceWidth / imageRate);
                    imageParams.width = maxSize;
                    imageParams.height = minSize;
                    holder.image.setLayoutParams(imageParams);
                    String imageUrl = ApiUrls.getThumbnailUrl(imageKey, imageParams.width, imageParams.height);
                    holder.loadImage(imageUrl);
                }
            } else if (feed.getType() == 2) {
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                // video
                holder.articleTitle.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.VISIBLE);
                // Assumes the video list has at least one entry; get(0) throws on an empty list.
                Feed.VideoEntity cover = feed.videos.get(0);
                String textString = feed.getComment().trim();
                if (!TextUtils.isEmpty(textString)) {
                    if (textString.contains("<")) {
                        holder.title.setText(Html.fromHtml(textString));
                        holder.title.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.title.setOnTouchListener(new LinkMovementMethodOverride());
                        CharSequence text = holder.title.getText();
                        if (text instanceof Spannable) {
                            int end = text.length();
                            Spannable sp = (Spannable) holder.title.getText();
                            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
                            SpannableStringBuilder style = new SpannableStringBuilder(text);
                            style.clearSpans();
                            for (URLSpan urlSpan : urlSpans) {
                                FeedLinkSpan urlLinkSpan = new FeedLinkSpan(feeds.get(position).getFeed_id());
                                style.setSpan(urlLinkSpan, sp.getSpanStart(urlSpan),
                                        sp.getSpanEnd(urlSpan),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            holder.title.setText(style);
                        }
                    } else {
                        holder.title.setText(textString);
                    }
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.GONE);
                }

                int width = cover.resolution.width;
                int height = cover.resolution.height;
                float imageRate = 1f;
                if (height != 0) {
                    imageRate = (float) width / height;
                }
                int maxWidth = defaultMaxSize;
                // minSize only sets the height of the requested thumbnail. Example: a 1920x1080
                // video gives a rate of 1.778, so 495 / 1.778 = 278. The view itself stays a
                // defaultMaxSize square, and resize plus centerCrop crop the frame into it.
                int minSize = (int) (maxWidth / imageRate);
                imageParams.width = defaultMaxSize;
                imageParams.height = defaultMaxSize;
                holder.image.setLayoutParams(imageParams);
                String imageUrl = "";
                // An explicit thumbnail key is preferred; otherwise a frame is requested from the
                // video key.
                if (cover.thumbs != null && cover.thumbs.size() != 0) {
                    imageUrl = ApiUrls.getThumbnailUrl(cover.thumbs.get(0), imageParams.width, minSize);
                } else {
                    imageUrl = ApiUrls.getVideoFrameUrl(cover.key, imageParams.width, minSize);
                }
                MyPicasso.getInstance(context)
                        .load(imageUrl)
                        .placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color)
                        .resize(defaultMaxSize, defaultMaxSize)
                        .centerCrop()
                        .into(holder.image);
            } else if (feed.getType() == 11) {
                //文章
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.playIcon.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
                holder.articleTitle.setVisibility(View.VISIBLE);
                String url = feed.title;
                holder.articleTitle.setText(url);
                // Article cards are square at maxSize. Their background cycles by position; for
                // example, with 5 entries position 7 uses index 2.
                imageParams.height = maxSize;
                imageParams.width = maxSize;
                holder.image.setLayoutParams(imageParams);
                MyPicasso.getInstance(context)
                        .load(colors[position % colors.length])
                        .placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color)
                        .centerCrop()
                        .fit()
                        .tag(context)
                        .into(holder.image);
            }
        }
    }

    /**
     * Appends without notifying the RecyclerView, so the caller must notify afterwards. A null
     * list is ignored.
     */
    public void addFeeds(List<Feed> list) {
        if (list != null) {
            feeds.addAll(list);
        }
    }

    /**
     * Same append, followed by a full rebind of every row.
     */
    public void addFeedsAndRefresh(List<Feed> list) {
        if (list != null) {
            feeds.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return feeds == null ? 0 : feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a recommendation slot; every non-null entry is a card.
        if (feeds.get(position) == null) {
            return 1;// 大推荐
        }
        return 2;
    }

    /**
     * For type 1 holders only image is set and every other field stays null, which is why the type
     * 1 bind branch touches nothing but image.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView image;
        TextView title;
        CardView cardView;
        ImageView likeIcon;
        ImageView playIcon;
        ImageView commentIcon;
        TextView likeCount;
        TextView commentCount;
        TextView articleTitle;
        View likeContainer;

        public FeedViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof SelectableRoundedImageView) {
                image = (SelectableRoundedImageView) itemView;
            } else {
                image = (SelectableRoundedImageView) itemView.findViewById(R.id.news_pic);
                title = (TextView) itemView.findViewById(R.id.news_title);
                likeIcon = (ImageView) itemView.findViewById(R.id.like);
                playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
                commentIcon = (ImageView) itemView.findViewById(R.id.comment);
                likeCount = (TextView) itemView.findViewById(R.id.like_num);
                commentCount = (TextView) itemView.findViewById(R.id.comment_num);
                articleTitle = (TextView) itemView.findViewById(R.id.article_title);
                cardView = (CardView) itemView.findViewById(R.id.card_view);
                likeContainer = itemView.findViewById(R.id.like_c_view);
            }
        }

        /**
         * A non-null key is loaded with fit(), which waits for the view's measured size. A null
         * key shows the bundled recommendation drawable.
         */
        public void loadImage(String key) {
            if (key != null) {
                MyPicasso.getInstance(context).load(key)
                        .placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color)
                        .fit()
                        .into(image);
            } else {
                image.setImageResource(R.drawable.expert_recommend);
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFeedView((FeedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFeedViewHolder(parent, viewType);
    }

    /**
     * Holds the feed id captured at bind time. A click starts FeedDetailListActivity from the
     * adapter's context with FEED_ID and isJump set to true.
     */
    class FeedLinkSpan extends ClickableSpan {
        int feedId;

        public FeedLinkSpan(int feedId) {
            this.feedId = feedId;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, FeedDetailListActivity.class);
            intent.putExtra("FEED_ID", feedId);
            intent.putExtra("isJump", true);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass applies the default link colour and underline; both are then replaced
            // with a fixed colour and no underline.
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#507daf"));
            ds.setUnderlineText(false);
        }
    }
}
