/*
 * Binds collected-feed entries into rows of adapter_circle_collect_item, finding child views
 * through ViewFinder's per-view cache and loading images through MyPicasso. The adapter copies the
 * entries it is given, so later changes to the caller's list are not seen and all edits go through
 * its own add, remove and clear methods. addItems alone leaves the redraw to the caller, so
 * several pages can be appended before one notifyDataSetChanged.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.CircleCollectEntity.DataEntity.FeedsEntity;
import com.android.ignite.model.entity.CircleCollectEntity.DataEntity.FeedsEntity.FeedEntity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's collected feeds: author, time, the feed's title or text and its first
 * picture (or video frame). The adapter keeps its own list; each row carries its entry under
 * R.id.data for the long-press delete.
 */
public class CircleCollectAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The adapter's own copy of the entries; it is never null, so getCount and getView need no
     * null check.
     */
    private final List<FeedsEntity> list = new ArrayList<FeedsEntity>();
    /**
     * Pixel sizes for 40dp and 70dp, computed once from the screen density and passed to the
     * ApiUrls builders for the avatar and the feed picture.
     */
    private final int avatarSize;
    private final int picSize;

    public CircleCollectAdapter(Context context, List<FeedsEntity> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (list != null) {
            this.list.addAll(list);
        }
        avatarSize = DensityUtils.dpToPx(context, 40);
        picSize = DensityUtils.dpToPx(context, 70);
    }

    /** Puts the items before the current ones and redraws. */
    public void addItemsToHead(List<FeedsEntity> items) {
        if (items != null) {
            // Inserting at index 0 keeps the given order: items [a, b] added before [c] give [a,
            // b, c].
            list.addAll(0, items);
        }
        notifyDataSetChanged();
    }

    /** Appends the items; the caller redraws. */
    public void addItems(List<FeedsEntity> items) {
        if (items != null) {
            list.addAll(items);
        }
    }

    public void removeItem(FeedsEntity item) {
        // Removes the first entry equal to item by equals; if none matches the list is unchanged
        // but still redrawn.
        list.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old contents, so every view below is set on each call,
            // including the blank and hidden cases.
            convertView = inflater.inflate(R.layout.adapter_circle_collect_item, parent, false);
        }
        ImageView photoImg = ViewFinder.findViewCached(convertView, R.id.photoImg);
        TextView nameTv = ViewFinder.findViewCached(convertView, R.id.nameTv);
        TextView timeTv = ViewFinder.findViewCached(convertView, R.id.timeTv);
        TextView contentTv = ViewFinder.findViewCached(convertView, R.id.contentTv);
        ImageView picImg = ViewFinder.findViewCached(convertView, R.id.picImg);

        FeedsEntity entity = list.get(position);
        FeedEntity feed = entity.feed;

        // A missing feed or user leaves the avatar empty, which takes the default-portrait branch.
        String avatar = feed == null || feed.user == null ? null : feed.user.avatar;
        if (TextUtils.isEmpty(avatar)) {
            // Cancelling first stops a load begun for the row's previous item from replacing the
            // default portrait after it is set.
            MyPicasso.with(context.getApplicationContext()).cancelRequest(photoImg);
            photoImg.setImageResource(R.drawable.default_portrait);
        } else {
            MyPicasso.with(context.getApplicationContext())
                    .load(ApiUrls.getImageUrl(avatar, avatarSize, avatarSize))
                    .placeholder(R.drawable.default_portrait)
                    .error(R.drawable.default_portrait)
                    .into(photoImg);
        }
        nameTv.setText(feed == null || feed.user == null ? "" : feed.user.nickname);
        // The time shown is when the feed was collected.
        timeTv.setText(entity.created_time == null ? "" : DateUtil.getDiff(entity.created_time));

        String text = null;
        String picUrl = null;
        if (feed != null && feed.content != null) {
            // An empty or null title falls back to the plain text; that text may itself be null,
            // which shows as blank.
            text = TextUtils.isEmpty(feed.content.title) ? feed.content.text : feed.content.title;
            if (feed.content.images != null && feed.content.images.size() > 0) {
                // The first image wins; a video's first thumbnail is used only when there are no
                // images, and a video without thumbnails leaves no picture.
                picUrl = ApiUrls.getFeedImageUrl(feed.content.images.get(0).key, picSize, picSize);
            } else if (feed.content.videos != null && feed.content.videos.size() > 0
                    && feed.content.videos.get(0).thumbs != null
                    && feed.content.videos.get(0).thumbs.size() > 0) {
                picUrl = ApiUrls.getThumbnailUrl(feed.content.videos.get(0).thumbs.get(0), picSize, picSize);
            }
        }
        contentTv.setText(text == null ? "" : text);
        if (picUrl == null) {
            // With no picture the view is taken out of the row's layout, so a recycled row does
            // not keep the previous item's picture.
            picImg.setVisibility(View.GONE);
        } else {
            picImg.setVisibility(View.VISIBLE);
            MyPicasso.with(context.getApplicationContext())
                    .load(picUrl)
                    .placeholder(R.color.place_img_color)
                    .error(R.color.place_img_color)
                    .centerCrop().fit()
                    .into(picImg);
        }

        // Set on every bind, so a recycled row never points at the entry it showed before.
        convertView.setTag(R.id.data, entity);
        return convertView;
    }
}
