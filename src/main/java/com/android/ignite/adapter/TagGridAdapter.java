/*
 * Fills a grid of tag feed items and chooses a layout from the item's numeric type. Type 1 is an
 * image thumbnail, type 2 is a video thumbnail, and type 11 is a text tile on a color picked by
 * position. Each of these branches inflates a fresh layout, and the view type doubles as the feed
 * type.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.TagAllEntity.Content.VideoEntity;
import com.android.ignite.model.entity.TagAllEntity.Feeds;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class TagGridAdapter extends BaseListAdapter {

  /** 声明LayoutInflater */
  private LayoutInflater inflater;

  private ArrayList<Feeds> feeds;

  int[] colors;

  public TagGridAdapter(Context context, ArrayList<?> data) {
    super(context, data);
    this.feeds = (ArrayList<Feeds>) data;
    this.inflater = LayoutInflater.from(context);
    colors = AppUtils.getFeedArticleColors();
  }

  @Override
  public int getViewTypeCount() {
    // Twelve types are needed because getItemViewType returns the raw feed type, and the list
    // requires it to be below this count, so feed types must lie between 0 and 11.
    return 12;
  }

  @Override
  public int getItemViewType(int position) {
    return Integer.parseInt(feeds.get(position).type);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final int type = getItemViewType(position);
    // This local holds the single item and hides the list field of the same name.
    Feeds feeds = (Feeds) getItem(position);
    int newWidth;
    int newHeight;
    int maxHeight = DensityUtils.getScreenHeight(context) / 2;
    int maxWidth = DensityUtils.getScreenWidth(context) / 3;
    // On a 1080x1920 screen this is min(960, 360) = 360, a third of the width.
    int maxSize = Math.min(maxHeight, maxWidth);

    if (type == 1) {
      convertView = inflater.inflate(R.layout.item_grid_img, null);

      ImageView image = (ImageView) convertView;

      String imgUrl = feeds.content.images.get(0).key;
      imgUrl = ApiUrls.getThumbnailUrl(imgUrl, maxSize, maxSize);

      MyPicasso.getInstance(context).load(imgUrl)
          .placeholder(R.color.place_img_color).error(R.color.place_img_color).fit()
          .tag(context).into(image);

    } else if (type == 2) {
      convertView = inflater.inflate(R.layout.item_grid_img_video, null);
      ImageView videoThumb = ViewFinder.findViewCached(convertView, R.id.video_img);

      VideoEntity video = feeds.content.videos.get(0);
      int width = feeds.content.videos.get(0).resolution.width;
      int height = feeds.content.videos.get(0).resolution.height;

      ViewGroup.LayoutParams layParams = videoThumb.getLayoutParams();
      float ratio = (float) width / height;

      newWidth = maxWidth;
      // A 1280x720 video gives a ratio of 1.778 and a requested height of 360/1.778 = 202, while
      // the view itself is a 360 square.
      newHeight = (int) (newWidth / ratio);

      layParams.width = maxWidth;
      layParams.height = maxWidth;
      videoThumb.setLayoutParams(layParams);
      String url = "";

      if (video.thumbs == null || video.thumbs.size()==0) {
        url = ApiUrls.getVideoFrameUrl(video.key, newWidth, newHeight);
      } else {
        url = ApiUrls.getThumbnailUrl(video.thumbs.get(0), newWidth, newHeight);
      }

      MyPicasso.getInstance(context).load(url).placeholder(R.color.place_img_color)
          .error(R.color.place_img_color).fit().centerCrop().tag(context).into(videoThumb);

    } else if (type == 11) {
      convertView = inflater.inflate(R.layout.item_text, null);

      TextView txt = ViewFinder.findViewCached(convertView, R.id.item_title);
      ViewGroup.LayoutParams layParams = txt.getLayoutParams();
      // A third of the screen less 60 pixels, which is 300 on a 1080-pixel-wide screen.
      layParams.width = DensityUtils.getScreenWidth(context) / 3 - 60;
      txt.setLayoutParams(layParams);
      txt.setText(feeds.content.title);

      // colors holds color resource ids, cycled by position so adjacent text tiles differ.
      convertView.setBackgroundColor(context.getResources().getColor(colors[position % colors.length]));

    }

    return convertView;
  }
}
