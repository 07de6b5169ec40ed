/*
 * Binds a list of Feed entries into a RecyclerView. A null entry shows a fixed recommendation
 * banner; every other entry shows a card whose picture, caption and like and comment counters
 * depend on the feed type. Data enters through addItems or addItemsToHead, getItemViewType picks
 * the holder kind from whether the entry is null, and onBindViewHolder sizes the image from the
 * screen width and loads it through MyPicasso. Tapping the banner runs the adapter's own onClick,
 * which opens RecommendUsersListActivity; tapping a card opens a feed or post detail screen chosen
 * by feed type.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedCommentImage;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.feed.RecommendUsersListActivity;
import com.android.ignite.ui.customView.SelectableRoundedImageView;
import com.android.ignite.ui.view.feed.HotCommentTextView;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.ConfigUtil;
import com.android.ignite.utils.DisplayUtil;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.URLConfig;

import java.util.ArrayList;
import java.util.List;

public class FeedRecycleAdapterCopy extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int NORMAL = 0x02;
    private static final int RECOMMEND = 0x01;

    private LayoutInflater mInflater;
    private List<Feed> mInfoList;
    /**
     * Static so that the static InfoViewHolder can reach it in setImageUrl; each new adapter
     * instance overwrites it for all instances.
     */
    private static Context mContext;

    /**
     * Palette from ConfigUtil for article cards, indexed by position modulo its length when a type
     * 11 card is bound.
     */
    int[] resColor;
    public FeedRecycleAdapterCopy(Context context) {
        mContext = context;
        mInfoList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        resColor = ConfigUtil.getArticleColor();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null if viewType is neither code, but getItemViewType only returns these two.
        RecyclerView.ViewHolder holder = null;
        if(viewType == RECOMMEND) {
            holder = new RecommandHolder(mInflater.inflate(R.layout.info_list_image, parent, false));
        }
        else if(viewType == NORMAL) {
            holder = new InfoViewHolder(mInflater.inflate(R.layout.infos_list, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For the banner row this is null, and the banner branch below never reads it.
        final Feed info = mInfoList.get(position);

        // Half the screen width after 30dp of margins; for example, 1080px wide at density 3 gives
        // (1080 - 90) / 2 = 495px.
        int itemWidth = (DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 30)) / 2;

        if(holder instanceof RecommandHolder) {

            ((RecommandHolder) holder).mImage.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams params = ((RecommandHolder) holder).mImage.getLayoutParams();
            // The banner is twice as wide as it is tall, so a width of 495px gives a height of
            // 247px.
            params.height = itemWidth / 2;
            params.width = itemWidth;
            ((RecommandHolder) holder).mImage.setLayoutParams(params);
            ((RecommandHolder) holder).mImage.setCornerRadiiDP(4, 4, 4, 4);
            ((RecommandHolder) holder).mImage.setImageResource(R.drawable.expert_recommend);
            ((RecommandHolder) holder).mImage.setOnClickListener(this);
        }
        else if(holder instanceof InfoViewHolder) {
            ((InfoViewHolder) holder).mImage.setCornerRadiiDP(4, 4, 0, 0);
            ViewGroup.LayoutParams params = ((InfoViewHolder) holder).mImage.getLayoutParams();

            // The counter row is hidden only when both counts are zero; each icon and number pair
            // is then toggled on its own below.
            if(info.getCmt_count() == 0 && info.getFav_count() == 0) {
                ((InfoViewHolder) holder).like_c_view.setVisibility(View.GONE);
            }
            else {
                ((InfoViewHolder) holder).like_c_view.setVisibility(View.VISIBLE);
            }

            if(info.getCmt_count()>0){
                ((InfoViewHolder) holder).imageViewComment.setVisibility(View.VISIBLE);
                ((InfoViewHolder) holder).tv_commentNum.setVisibility(View.VISIBLE);
                ((InfoViewHolder) holder).tv_commentNum.setText("" + info.getCmt_count());
            }
            else{
                ((InfoViewHolder) holder).imageViewComment.setVisibility(View.GONE);
                ((InfoViewHolder) holder).tv_commentNum.setVisibility(View.GONE);
            }

            if(info.getFav_count()>0) {
                ((InfoViewHolder) holder).imageViewLike.setVisibility(View.VISIBLE);
                ((InfoViewHolder) holder).tv_likeNum.setVisibility(View.VISIBLE);
                ((InfoViewHolder) holder).tv_likeNum.setText("" + info.getFav_count());
            }
            else{
                ((InfoViewHolder) holder).imageViewLike.setVisibility(View.GONE);
                ((InfoViewHolder) holder).tv_likeNum.setVisibility(View.GONE);
            }

            // Type 1 shows the first comment image, type 2 a video image with a play icon, and
            // type 11 a colored tile with the title. Other types keep whatever image and
            // visibility the recycled holder last had.
            if(info.getType() == 1) {

                ((InfoViewHolder) holder).mImage.setScaleType(ImageView.ScaleType.FIT_XY);
                ((InfoViewHolder) holder).play_icon.setVisibility(View.GONE);
                ((InfoViewHolder) holder).text_article.setVisibility(View.GONE);
                // Trimming makes a caption of only spaces count as empty, which hides the text
                // view.
                String mComment = info.getComment().trim();
                if(!TextUtils.isEmpty(mComment)){
                    ((InfoViewHolder) holder).contentView.setVisibility(View.VISIBLE);
                    ((InfoViewHolder) holder).contentView.set(mComment, null);
                }else{
                    ((InfoViewHolder) holder).contentView.setVisibility(View.GONE);
                }

                // With no image to show, the pending load is cancelled and the image cleared so a
                // recycled view does not keep an earlier feed's picture. Returning here also skips
                // the click listener below, so the card cannot be tapped.
                if(info.getFeedCommentImages() == null || info.getFeedCommentImages().size() == 0 || info.getFeedCommentImages().get(0).getImages().size() == 0) {
                    MyPicasso.with(mContext).cancelRequest(((InfoViewHolder) holder).mImage);
                    ((InfoViewHolder) holder).mImage.setImageDrawable(null);
                    ((InfoViewHolder) holder).cardView.setOnClickListener(null);
                    return;
                }

                String image_name = info.getFeedCommentImages().get(0).getImages().get(0).key;
                int img_width = info.getFeedCommentImages().get(0).getImages().get(0).width;
                int img_height = info.getFeedCommentImages().get(0).getImages().get(0).height;

                int w = itemWidth;
                // Keeps the source aspect ratio at the fixed width: an 800x600 image gives a rate
                // of 1.33 and a height of 495 / 1.33 = 371. A zero height falls back to a rate of
                // 1, giving a square.
                float rate = img_height != 0 ? (float)img_width / (float)img_height : 1;
                int h = (int)(w / rate);

                params.width = w;
                params.height = h;
                ((InfoViewHolder) holder).mImage.setLayoutParams(params);

                // The image is requested at exactly the laid-out pixel size.
                String file = URLConfig.getUrlDownloadFeedImage(image_name, params.width, params.height);
                MyPicasso.with(mContext).load(file)
                        .placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color)
                        .fit()
                        .into(((InfoViewHolder) holder).mImage);
            }
            else if(info.getType() == 2) {

                // Video cells are square, with a side of half the smaller screen dimension; a
                // 1920x1080 screen gives min(960, 540) = 540. This size comes from Config rather
                // than from itemWidth.
                int width1 = Config.getScreenHeight()/2;
                int width2 = Config.getScreenWidth()/2;
                int width= Math.min(width1, width2);
                int height = width;
                ((InfoViewHolder) holder).text_article.setVisibility(View.GONE);
                ((InfoViewHolder) holder).play_icon.setVisibility(View.VISIBLE);
                // Type 2 feeds need a non-empty videos list.
                Feed.VideoEntity video = info.videos.get(0);
                String mComment = info.getComment().trim();
                if(!TextUtils.isEmpty(mComment)){
                    ((InfoViewHolder) holder).contentView.setVisibility(View.VISIBLE);
                    ((InfoViewHolder) holder).contentView.set(mComment, null);
                }else{
                    ((InfoViewHolder) holder).contentView.setVisibility(View.GONE);
                }
                params.width = width;
                params.height = height;

                ((InfoViewHolder) holder).mImage.setLayoutParams(params);

                String file;
                // Without a stored thumbnail, the image URL is derived from the video key instead.
                if(video.thumbs == null || video.thumbs.size() == 0) {
                    file = URLConfig.getVideoImgUrl(video.key, params.width, params.height);
                }
                else {
                    file = URLConfig.getUrlDownloadFeedImage(video.thumbs.get(0), params.width, params.height);
                }
                ((InfoViewHolder) holder).setImageUrl(file);


            }
            else if(info.getType() == 11) {

                ((InfoViewHolder) holder).mImage.setScaleType(ImageView.ScaleType.FIT_XY);
                ((InfoViewHolder) holder).play_icon.setVisibility(View.GONE);
                ((InfoViewHolder) holder).contentView.setVisibility(View.GONE);
                ((InfoViewHolder) holder).text_article.setVisibility(View.VISIBLE);
                String art = info.title;
                ((InfoViewHolder) holder).text_article.setText(art);

                params.height = itemWidth;
                params.width = itemWidth;
                ((InfoViewHolder) holder).mImage.setLayoutParams(params);
                // Position 7 with a five-color palette uses resColor[2]; the context tag groups
                // these requests in Picasso.
                MyPicasso.with(mContext)
                        .load(resColor[position%(resColor.length)])
                        .placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color)
                        .centerCrop()
                        .fit()
                        .tag(mContext)
                        .into(((InfoViewHolder) holder).mImage);
            }
            // Reached for every type that did not return early, including types matched by no
            // branch above. The listener captures info, so each card opens its own feed.
            InfoViewHolder cardHolder = (InfoViewHolder) holder;
            cardHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types 1 and 2 open FeedDetailListActivity with FEED_ID and isJump; every
                    // other type opens PostDetailActivity with the id converted to a string under
                    // ID.
                    if (info.getType()==1||info.getType()==2) {
                        Intent i = new Intent(mContext, FeedDetailListActivity.class);
                        i.putExtra("FEED_ID", info.getFeed_id());
                        i.putExtra("isJump",true);
                        mContext.startActivity(i);
                    } else {
                        Intent intent = new Intent(mContext, PostDetailActivity.class);
                        intent.putExtra("ID", "" + info.getFeed_id());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Registered only on the banner image, so it does not check which view was clicked.
        mContext.startActivity(new Intent(mContext, RecommendUsersListActivity.class));
    }

    /**
     * Holder for the banner row; its single image is sized and filled in onBindViewHolder.
     */
    static class RecommandHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView mImage;

        public RecommandHolder(View itemView) {
            super(itemView);
            mImage = (SelectableRoundedImageView) itemView.findViewById(R.id.roundImage);
        }
    }

    /**
     * Holder for feed cards; each child view is looked up once here and reused across binds.
     */
    static class InfoViewHolder extends RecyclerView.ViewHolder{
        SelectableRoundedImageView mImage;
        HotCommentTextView contentView;
        ImageView imageViewLike, play_icon, imageViewComment;
        TextView tv_likeNum,tv_commentNum;
        TextView text_article;
        CardView cardView;
        View like_c_view;

        public InfoViewHolder(View itemView) {
            super(itemView);
            mImage = (SelectableRoundedImageView)itemView.findViewById(R.id.news_pic);
            contentView = (HotCommentTextView)itemView.findViewById(R.id.news_title);
            imageViewLike = (ImageView)itemView.findViewById(R.id.like);
            play_icon = (ImageView)itemView.findViewById(R.id.play_icon);
            imageViewComment = (ImageView)itemView.findViewById(R.id.comment);
            tv_likeNum = (TextView) itemView.findViewById(R.id.like_num);
            tv_commentNum = (TextView) itemView.findViewById(R.id.comment_num);
            text_article = (TextView) itemView.findViewById(R.id.article_title);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            like_c_view = itemView.findViewById(R.id.like_c_view);

        }
        /**
         * A null URL is skipped, which leaves the previous image in place; centerCrop with fit
         * scales the image to the view's laid-out size.
         */
        public void setImageUrl(final String url){
            if(url != null) {
                MyPicasso.with(mContext)
                        .load(url)
                        .placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color)
                        .centerCrop()
                        .fit()
                        .into(mImage);
            }
        }

    }

    /**
     * Clears the list in place and refreshes, so later addItems calls append to the same list.
     */
    public void clear() {
        if(mInfoList != null) {
            mInfoList.clear();
            notifyDataSetChanged();
        }
    }

    public Feed getItem(int position) {
        return mInfoList.get(position);
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller must refresh the view
     * afterwards.
     */
    public void addItems(List<Feed> items) {
        if(items != null) {
            mInfoList.addAll(items);
        }
    }
    /**
     * Prepends and refreshes the whole list, unlike addItems.
     */
    public void addItemsToHead(List<Feed> items){
        mInfoList.addAll(0,items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mInfoList == null) ? 0 : mInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null Feed added through addItems or addItemsToHead becomes a banner row.
        return mInfoList.get(position)==null? RECOMMEND:NORMAL;
    }
}
