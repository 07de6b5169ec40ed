/*
 * Feeds a RecyclerView grid of feed cards from a list of Feed items, where a null element stands
 * for a recommended-users banner. getItemViewType picks RECOMMEND for null and NORMAL otherwise.
 * onCreateViewHolder builds a bare rounded image for the banner or inflates a card layout, and
 * InfoViewHolder looks up only the views that layout has. onBindViewHolder sizes each cell to half
 * of the screen width minus 30dp and fills it by feed type: image, video or article. Callers
 * change the data with addItems, addItemsToHead or clear, and only the last two notify the view.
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
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter itself serves as the click listener for the banner image.
 */
public class FeedRecycleAdapter  extends RecyclerView.Adapter<FeedRecycleAdapter.InfoViewHolder> implements View.OnClickListener{
	private Context mContext;
	private List<Feed> mInfoList;
	private static final int RECOMMEND = 1;
	private static final int NORMAL = 2;

	private LayoutInflater mInflater;
	/**
	 * Article cover drawables, chosen in rotation by position.
	 */
	int[] resColor;
	public FeedRecycleAdapter(Context context) {
		mContext = context;
		mInfoList = new ArrayList<Feed>();
		mInflater = LayoutInflater.from(mContext);
		resColor = AppUtils.getFeedArticleDrawables();
	}
	@Override
	public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		InfoViewHolder viewHolder = null;
		// Banner cell: an image with all four corners rounded and scaled to fill, whose taps go to
		// onClick below.
		if (viewType == RECOMMEND){
			SelectableRoundedImageView imageView = new SelectableRoundedImageView(mContext);
			imageView.setCornerRadiiDP(4,4,4,4);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(this);
			viewHolder  = new InfoViewHolder(imageView);
		}else if (viewType == NORMAL){

			View itemView = mInflater.inflate(R.layout.infos_list,parent,false);
			viewHolder = new InfoViewHolder(itemView);
		}
		// Returns null for a view type other than the two constants; getItemViewType yields only
		// those two.
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(InfoViewHolder holder, int position) {

		final Feed info = mInfoList.get(position);
		// Cards round only their top corners; the banner branch overrides this with all four.
		holder.mImage.setCornerRadiiDP(4,4,0,0);
		// Column width for two columns with 30dp of margins in total: on a 1080px screen at 3x
		// density, (1080 - 90) / 2 = 495px.
		int itemWidth = (DensityUtils.getScreenWidth(mContext)-DensityUtils.dpToPx(mContext,30))/2;
		ViewGroup.LayoutParams params = holder.mImage.getLayoutParams();

		if (getItemViewType(position) == RECOMMEND){

			// The banner is half as tall as it is wide, e.g. 495 x 247.
			params.height = itemWidth/2;
			params.width = itemWidth;
			holder.mImage.setLayoutParams(params);
			holder.mImage.setCornerRadiiDP(4,4,4,4);
			// A null URL makes setImageUrl show the fixed recommend drawable.
			holder.setImageUrl(null);
		} else {

			// The counters row is hidden only when both the comment and the like counts are zero;
			// each counter is also hidden on its own when it is zero.
			if (info.getCmt_count() == 0 && info.getFav_count() == 0){
				holder.like_c_view.setVisibility(View.GONE);
			}else {
				holder.like_c_view.setVisibility(View.VISIBLE);
			}

			if (info.getCmt_count() > 0){
				holder.tv_commentNum.setText(""+info.getCmt_count());
				holder.imageViewComment.setVisibility(View.VISIBLE);
				holder.tv_commentNum.setVisibility(View.VISIBLE);
			}else{
				holder.imageViewComment.setVisibility(View.GONE);
				holder.tv_commentNum.setVisibility(View.GONE);
			}

			if (info.getFav_count() > 0){
				holder.tv_likeNum.setText(""+info.getFav_count());
				holder.imageViewLike.setVisibility(View.VISIBLE);
				holder.tv_likeNum.setVisibility(View.VISIBLE);
			}else{
				holder.imageViewLike.setVisibility(View.GONE);
				holder.tv_likeNum.setVisibility(View.GONE);
			}

			// image feed
			if (info.getType() == 1){
				holder.mImage.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.play_icon.setVisibility(View.GONE);
				holder.text_article.setVisibility(View.GONE);
				// getComment() must not return null here, since trim is called on it.
				String mComment = info.getComment().trim();
				if (!TextUtils.isEmpty(mComment)) {
					holder.contentView.set(mComment, null);
					holder.contentView.setVisibility(View.VISIBLE);
				} else {
					holder.contentView.setVisibility(View.GONE);
				}
				// When there is no first image, the cell shows a square placeholder at column width.
				if (info.getFeedCommentImages() == null || info.getFeedCommentImages().size() == 0 || ((FeedCommentImage) info.getFeedCommentImages().get(0)).getImages().size() == 0){
					params.width = itemWidth;
					params.height = itemWidth;
					holder.mImage.setLayoutParams(params);
					MyPicasso.with(mContext).load((String) null).placeholder(R.color.place_img_color).into(holder.mImage);
				} else {
				String image_name = ((FeedCommentImage.FeedImageEntity) ((FeedCommentImage) info.getFeedCommentImages().get(0)).getImages().get(0)).key;
				int img_width = ((FeedCommentImage.FeedImageEntity) ((FeedCommentImage) info.getFeedCommentImages().get(0)).getImages().get(0)).width;
				int img_height = ((FeedCommentImage.FeedImageEntity) ((FeedCommentImage) info.getFeedCommentImages().get(0)).getImages().get(0)).height;
				int w = itemWidth;
				// The height keeps the first image's aspect ratio at column width: an 800x600
				// image gives 495 / 1.333 = 371px. A zero height uses a ratio of 1, which makes
				// the cell square.
				int h = (int)(w/(img_height==0?1.0f:((float) img_width/img_height)));
				params.width = w;
				params.height = h;
				holder.mImage.setLayoutParams(params);
				// Requests the image at the cell's own pixel size.
				String file = ApiUrls.getFeedImageUrl(image_name, params.width, params.height);
				holder.setImageUrl(file);
				}
			// video feed
			}else if (info.getType() == 2){
				holder.text_article.setVisibility(View.GONE);
				holder.play_icon.setVisibility(View.VISIBLE);
				// Video feeds must carry at least one video; only the first one is shown.
				Feed.VideoEntity video = info.videos.get(0);
				String mComment = info.getComment().trim();
				if (!TextUtils.isEmpty(mComment)) {
					holder.contentView.set(mComment, null);
					holder.contentView.setVisibility(View.VISIBLE);
				} else {
					holder.contentView.setVisibility(View.GONE);
				}
				String file;
				params.width = itemWidth;
				params.height = itemWidth;

				holder.mImage.setLayoutParams(params);
				// Without thumbnails the cover is a frame taken from the video key; otherwise the
				// first thumbnail is used, and both are requested at the video's resolution.
				if (video.thumbs == null || video.thumbs.size() == 0){
					file = ApiUrls.getVideoFrameUrl(video.key, video.resolution.width,video.resolution.height);
				}else{
					file = ApiUrls.getFeedImageUrl(video.thumbs.get(0), video.resolution.width, video.resolution.height);
				}
				MyPicasso.with(mContext)
						.load(file)
						.placeholder(R.color.place_img_color)
						.error(R.color.place_img_color)
						.centerCrop()
						.fit()
						.into(holder.mImage);

			// article feed
			}else if(info.getType()==11){
				holder.mImage.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.play_icon.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.GONE);
				holder.text_article.setVisibility(View.VISIBLE);
				String art = info.title;
				holder.text_article.setText(art);
				params.height = itemWidth;
               params.width = itemWidth;
				holder.mImage.setLayoutParams(params);
				// Position modulo the array length cycles through the covers, e.g. with 4
				// drawables position 5 uses index 1.
				MyPicasso.with(mContext).load(resColor[position%resColor.length]).placeholder(R.color.place_img_color).error(R.color.place_img_color).centerCrop().fit().tag(mContext).into(holder.mImage);
			}
			// The listener is set again on each bind so it captures the Feed at this position.
			holder.cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Image and video feeds open the feed detail list with a numeric FEED_ID;
					// every other type opens the post detail with the id as a string.
					if (info.getType() == 1 || info.getType() == 2){
						Intent intent = new Intent(mContext, FeedDetailListActivity.class);
						intent.putExtra("FEED_ID", info.getFeed_id());
						intent.putExtra("isJump", true);
						mContext.startActivity(intent);
					}else{
						Intent intent  = new Intent(mContext,PostDetailActivity.class);
						intent.putExtra("ID",""+info.getFeed_id());
						mContext.startActivity(intent);

					}

				}
			});

		}

	}

	@Override
	public void onClick(View v) {
		// Only banner images register this listener, so any banner tap opens the recommended users
		// list.
		mContext.startActivity(new Intent(mContext, RecommendUsersListActivity.class));
	}

	class InfoViewHolder extends RecyclerView.ViewHolder{

		SelectableRoundedImageView mImage;
		HotCommentTextView contentView;
		ImageView imageViewLike,imageViewComment;
		TextView tv_likeNum,tv_commentNum,text_article;
		ImageView play_icon;
		CardView cardView;
		View like_c_view;

		public InfoViewHolder(View itemView) {
			super(itemView);

			// The banner holder wraps the image view itself, so every field other than mImage
			// stays null for it; setText guards against that.
			if (itemView instanceof SelectableRoundedImageView){
				mImage = (SelectableRoundedImageView) itemView;
			}else{
				mImage = (SelectableRoundedImageView) itemView.findViewById(R.id.news_pic);
				contentView = (HotCommentTextView) itemView.findViewById(R.id.news_title);
				imageViewLike = (ImageView) itemView.findViewById(R.id.like);
				play_icon= (ImageView) itemView.findViewById(R.id.play_icon);
				imageViewComment = (ImageView) itemView.findViewById(R.id.comment);
				tv_likeNum = (TextView) itemView.findViewById(R.id.like_num);
				tv_commentNum = (TextView) itemView.findViewById(R.id.comment_num);
				text_article=(TextView)itemView.findViewById(R.id.article_title);
				cardView = (CardView) itemView.findViewById(R.id.card_view);
				like_c_view = itemView.findViewById(R.id.like_c_view);
			}


		}


		/**
		 * A null url shows the fixed recommend drawable instead of loading an image.
		 */
		public void setImageUrl(String url) {
			if(url != null){
				MyPicasso.with(mContext).load(url).placeholder(R.color.place_img_color).error(R.color.place_img_color).fit().into(mImage);
			} else {
				mImage.setImageResource(R.drawable.expert_recommend);
			}
		}

		public void setText(String text) {
			if (contentView != null){
				contentView.setText(text);
			}
		}
	}

	public void clear() {
		if (mInfoList != null){
			mInfoList.clear();
			notifyDataSetChanged();
		}
	}
	public Feed getItem(int position) {
		return mInfoList.get(position);
	}
	/**
	 * Appends without notifying, so callers must call notifyDataSetChanged or a range notify
	 * afterwards for the new items to show.
	 */
	public void addItems(List<Feed> items) {
		if (items != null){
			mInfoList.addAll(items);
		}
	}
	/**
	 * Prepends the items so they appear first, then refreshes the whole list.
	 */
	public void addItemsToHead(List<Feed> items){
		if (items != null){
			mInfoList.addAll(0, items);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return mInfoList == null ? 0 : mInfoList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null element marks the banner slot, and getItem returns null for it.
		return mInfoList.get(position) == null ? RECOMMEND : NORMAL;
	}
}
