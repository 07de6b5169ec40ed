/*
 * Binds a list of feed entries to a two-column grid of cards, each showing a square picture, an
 * optional caption and comment and like counters. Callers fill the backing list through
 * addItemLast, addItemTop, clear and remove, and the list view then pulls rows through getCount
 * and getView. getView picks one of three layouts from the feed type: image posts with hashtag
 * captions, videos with a thumbnail and play icon, or anything else. Tapping a card opens the feed
 * detail screen for that entry's id.
 */
package com.android.ignite.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedCommentImage;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.customView.SelectableRoundedImageView;
import com.android.ignite.ui.customView.recyView.XListView;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaggeredAdapter extends BaseAdapter {

	/**
	 * Backing rows, in display order; every adapter query reads this list directly, so positions
	 * map one-to-one onto its indexes.
	 */
	private ArrayList<Feed> mInfos;
	private Activity mContext;
	private XListView mListView;

	public StaggeredAdapter(Activity context, XListView xListView) {
		mContext = context;
		mInfos = new ArrayList<Feed>();
		mListView = xListView;
	}

	/**
	 * Recycles convertView when the list hands one back and rebinds every widget, so anything a
	 * previous row hid or filled must be reset here.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Feed newsEntity = mInfos.get(position);

		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent
					.getContext());
			convertView = layoutInflater.inflate(R.layout.infos_list,
					null);
		}
		SelectableRoundedImageView imageView = ViewFinder.findViewCached(convertView, R.id.news_pic);
		TextView contentView = ViewFinder.findViewCached(convertView, R.id.news_title);

		ImageView imageViewLike = ViewFinder.findViewCached(convertView, R.id.like);
		ImageView play_icon = ViewFinder.findViewCached(convertView, R.id.play_icon);
		ImageView imageViewComment = ViewFinder.findViewCached(convertView, R.id.comment);

		TextView tv_likeNum = ViewFinder.findViewCached(convertView, R.id.like_num);
		TextView tv_commentNum = ViewFinder.findViewCached(convertView, R.id.comment_num);

		// The image request is square: half the screen width or half the height, whichever is
		// smaller. For example, a 1080x1920 screen gives min(540, 960) = 540, so 540x540 is
		// requested.
		imageView.setCornerRadiiDP(4, 4, 0, 0);
		int height = Config.getScreenHeight();
		int width = Config.getScreenWidth();
		height = height / 2;
		width = width / 2;
		width = Math.min(height, width);
		height = width;

		// Counters are made visible first because a recycled card may have hidden them for an
		// earlier row with zero counts.
		imageViewComment.setVisibility(View.VISIBLE);
		tv_commentNum.setVisibility(View.VISIBLE);
		imageViewLike.setVisibility(View.VISIBLE);
		tv_likeNum.setVisibility(View.VISIBLE);

		if(newsEntity.getCmt_count() > 0) {
			tv_commentNum.setText(newsEntity.getCmt_count() + "");
		} else {
			imageViewComment.setVisibility(View.GONE);
			tv_commentNum.setVisibility(View.GONE);
		}
		if(newsEntity.getFav_count() > 0) {
			tv_likeNum.setText(newsEntity.getFav_count() + "");
		} else {
			imageViewLike.setVisibility(View.GONE);
			tv_likeNum.setVisibility(View.GONE);
		}

		if(newsEntity.getType() == 1) {
			// Type 1 entries need at least one comment image, and that image at least one image
			// key; an empty list throws IndexOutOfBoundsException.
			FeedCommentImage comment = newsEntity.getFeedCommentImages().get(0);
            JSONArray tags = comment.getTags();
            String[] tagName = null;
            if(tags != null && tags.length()>0) {
                int len = tags.length();
                tagName = new String[len];
                for (int i=0; i<len; i++){
                    JSONObject tag = null;
                    // A tag that is not a JSON object is logged and becomes an empty name, so the
                    // tag array and the name array keep the same length.
                    try {
                        tag = tags.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    tagName[i] = tag != null ? tag.optString("name") : "";
                }
            }

            String mComment = newsEntity.getComment();
            contentView.setVisibility(View.VISIBLE);
            if(tagName != null && tagName.length > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(mComment);

                for (int i=0, len = tagName.length; i<len; i++){
                    // Each tag is appended after the comment as a coloured "#name" followed by a
                    // non-breaking space; the comment "Hi" with tags run and gym becomes Hi#run
                    // #gym. The comment goes through Html.fromHtml as well, so any markup it
                    // contains is interpreted.
                    sb.append("<font color=#507daf>" + "#" + tagName[i] + "</font>&nbsp;");
                }

                contentView.setText(Html.fromHtml(sb.toString()));
            } else if (!TextUtils.isEmpty(mComment)) {
                contentView.setText(mComment);
            } else {
                contentView.setVisibility(View.GONE);
            }


			String image_name = comment.getImages().get(0).key;
			String file = ApiUrls.getFeedImageUrl(
					image_name, width, height);

			MyPicasso.with(mContext)
					.load(file)
					.placeholder(R.color.place_img_color)
					.error(R.color.place_img_color).fit()
					.centerCrop().tag(mContext)
					.into(imageView);
			play_icon.setVisibility(View.GONE);
		} else if (newsEntity.getType() == 2) {
			play_icon.setVisibility(View.VISIBLE);
			Feed.VideoEntity video = newsEntity.videos.get(0);

            String mComment = newsEntity.getComment();
            contentView.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(mComment)) {
                contentView.setText(mComment);
            } else {
                contentView.setVisibility(View.GONE);
            }

			// Video thumbnails are requested at the video's own resolution, not the square card
			// size: the first entry in thumbs when present, otherwise a frame taken from the video
			// key.
			String file = null;
			int video_width = newsEntity.videos.get(0).resolution.width;
			int video_height = newsEntity.videos.get(0).resolution.height;
			if(video.thumbs == null || video.thumbs.size()==0) {
				file = ApiUrls.getVideoFrameUrl(
						video.key, video_width, video_height);
			} else {
				file = ApiUrls.getFeedImageUrl(
						video.thumbs.get(0), video_width, video_height);
			}

			MyPicasso.with(mContext)
					.load(file)
					.placeholder(R.color.place_img_color)
					.error(R.color.place_img_color)
					.fit().centerCrop()
					.tag(mContext)
					.into(imageView);
		} else {
			play_icon.setVisibility(View.GONE);

		}
		// The listener is replaced on every bind so it captures the feed now shown in this
		// recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
					FeedDetailListActivity.class);
				intent.putExtra("FEED_ID",
						newsEntity.getFeed_id());
                intent.putExtra("isJump", false);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mInfos.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	public void addItemLast(List<Feed> datas) {
		mInfos.addAll(datas);
	}

	/**
	 * Inserts at 0, 1, 2 and so on, so the batch keeps its own order ahead of the old rows:
	 * existing [C] plus [A, B] gives [A, B, C]. Like addItemLast, it does not notify the list, so
	 * the caller refreshes it after adding.
	 */
	public void addItemTop(List<Feed> datas) {
		int index = 0;
		for (Feed info : datas) {
			mInfos.add(index++, info);
		}
	}

	/**
	 * Unlike the add methods, clear and remove notify the list themselves.
	 */
	public void clear() {
		mInfos.clear();
		this.notifyDataSetChanged();
	}

	public void remove(Feed feed) {
		mInfos.remove(feed);
		this.notifyDataSetChanged();
	}
}
