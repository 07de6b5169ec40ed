/*
 * Binds feed entries to cards in a RecyclerView: BaseRecyclerAdapter hands each item to bindData,
 * and this class fills the holder's views. The numeric string in feed.type chooses the card. Type
 * 1 shows the first image scaled to its aspect ratio, type 2 shows a square video thumbnail with a
 * play icon, and type 11 shows a title over a drawable picked by position. The comment and like
 * counters are set the same way for every type. When a card leaves the window, its running
 * animation is cleared.
 */
package com.android.ignite.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.TagDetailEntity.DataEntity.FeedsEntity;
import com.android.ignite.model.entity.TagDetailEntity.DataEntity.FeedsEntity.FeedEntity.ContentEntity;
import com.android.ignite.model.entity.TagDetailEntity.DataEntity.FeedsEntity.FeedEntity.ContentEntity.VideoEntity;
import com.android.ignite.ui.customView.SelectableRoundedImageView;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;

import java.util.List;

public class FeedRecyclerAdapter extends BaseRecyclerAdapter {
  /**
   * Drawable resource ids, cycled by position for type 11 cards.
   */
  int[] colors;

  public FeedRecyclerAdapter(RecyclerView view, List<FeedsEntity> list, int layout) {
    super(view, list, layout);
    colors = AppUtils.getFeedArticleDrawables();
  }

  /**
   * Runs the parent's detach handling before stopping the card animation, so a half-played
   * animation does not carry over when the holder is rebound.
   */
  public void clearCardAnimation(BaseViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    View cardView = holder.findView(R.id.card_view);
    cardView.clearAnimation();
  }

  @SuppressWarnings("deprecation")
  protected void bindFeed(BaseViewHolder holder, int position, FeedsEntity feeds) {

    SelectableRoundedImageView feedImg = holder.findView(R.id.news_pic);
    TextView newsTitle = holder.findView(R.id.news_title);
    ImageView like = holder.findView(R.id.like);
    ImageView playIcon = holder.findView(R.id.play_icon);
    ImageView comment = holder.findView(R.id.comment);
    TextView like_num = holder.findView(R.id.like_num);
    TextView comment_num = holder.findView(R.id.comment_num);
    TextView article_title = holder.findView(R.id.article_title);
    feedImg.setCornerRadiiDP(4, 4, 0, 0);

    // Half the screen width after 30dp of margins, which is one column. On a 1080x1920 screen at
    // 3x density this is (1080-90)/2 = 495, the height bound is 915, and dMin is 495.
    int dMaxWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 30)) / 2;
    int dMaxHeight =
        (DensityUtils.getScreenHeight(context) - DensityUtils.dpToPx(context, 30)) / 2;
    int dMin = Math.min(dMaxWidth, dMaxHeight);
    int newWidth = 0, newHeight = 0;

    ViewGroup.LayoutParams layParams = feedImg.getLayoutParams();

    // The counter bar disappears only when both counts are zero; otherwise each counter below
    // shows or hides on its own.
    if (feeds.feed.cmt_count == 0 && feeds.feed.fav_count == 0) {
      holder.findView(R.id.like_c_view).setVisibility(View.GONE);

    } else {
      holder.findView(R.id.like_c_view).setVisibility(View.VISIBLE);
    }

    if (feeds.feed.cmt_count > 0) {
      comment.setVisibility(View.VISIBLE);
      comment_num.setVisibility(View.VISIBLE);
      comment_num.setText(feeds.feed.cmt_count + "");
    } else {
      comment.setVisibility(View.GONE);
      comment_num.setVisibility(View.GONE);
    }
    if (feeds.feed.fav_count > 0) {
      like.setVisibility(View.VISIBLE);
      like_num.setVisibility(View.VISIBLE);
      like_num.setText(feeds.feed.fav_count + "");
    } else {
      like.setVisibility(View.GONE);
      like_num.setVisibility(View.GONE);
    }

    // A non-numeric type string makes parseInt throw. Types other than 1, 2 and 11 update only the
    // counters above.
    int type = Integer.parseInt(feeds.feed.type);

    if (type == 1) {
      feedImg.setScaleType(ImageView.ScaleType.FIT_XY);

      playIcon.setVisibility(View.GONE); // 没视频，隐藏播放icon
      article_title.setVisibility(View.GONE);

      String text = feeds.feed.content.text.trim();

      if (!TextUtils.isEmpty(text)) {
        newsTitle.setVisibility(View.VISIBLE);
        // Text containing '<' is treated as HTML; any other text is set as it is.
        if (text.contains("<")) {
          newsTitle.setText(Html.fromHtml(text));
          newsTitle.setMovementMethod(LinkMovementMethod.getInstance());
          CharSequence demoText = newsTitle.getText();
          if (demoText instanceof Spannable) {
            int end = demoText.length();
            Spannable sp = (Spannable) newsTitle.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // Copies the text, strips every span (including bold or italics from the HTML), then
            // restores only the link ranges as ColorUrlSpan. Links keep their extent and
            // clickability but take the feed's link color.
            SpannableStringBuilder style = new SpannableStringBuilder(demoText);
            style.clearSpans();
            for (URLSpan url : urls) {
              ColorUrlSpan colorUrlSpan = new ColorUrlSpan(url.getURL());
              style.setSpan(colorUrlSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            newsTitle.setText(style);
          }
        } else
          newsTitle.setText(text);
      } else {
        newsTitle.setVisibility(View.GONE);
      }

      ContentEntity content = feeds.feed.content;
      String url = content.images.get(0).key;
      int wi = content.images.get(0).width;
      int he = content.images.get(0).height;
      float ratio = 1;

      // A zero height keeps ratio 1, so the image is drawn square instead of dividing by zero.
      if (he != 0)
        ratio = (float) wi / he;

      newWidth = dMaxWidth;
      // An 800x600 image gives a ratio of 1.333, so on the screen above the height is 495/1.333 =
      // 371.
      newHeight = (int) (dMaxWidth / ratio);

      layParams.width = newWidth;
      layParams.height = newHeight;
      feedImg.setLayoutParams(layParams);

      String imgUrl = ApiUrls.getThumbnailUrl(url, newWidth, newHeight);

      MyPicasso.getInstance(context).load(imgUrl)
          .placeholder(R.color.place_img_color).error(R.color.place_img_color).fit()
          .into(feedImg);

    } else if (type == 2) {
      article_title.setVisibility(View.GONE);
      playIcon.setVisibility(View.VISIBLE);

      String text = feeds.feed.content.text.trim();

      if (!TextUtils.isEmpty(text)) {
        newsTitle.setVisibility(View.VISIBLE);
        if (text.contains("<")) {
          newsTitle.setText(Html.fromHtml(text));
          newsTitle.setMovementMethod(LinkMovementMethod.getInstance());
          CharSequence demoText = newsTitle.getText();
          if (demoText instanceof Spannable) {
            int end = demoText.length();
            Spannable sp = (Spannable) newsTitle.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(demoText);
            style.clearSpans();
            for (URLSpan url : urls) {
              ColorUrlSpan colorUrlSpan = new ColorUrlSpan(url.getURL());
              style.setSpan(colorUrlSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            newsTitle.setText(style);
          }
        } else
          newsTitle.setText(text);
      } else {
        newsTitle.setVisibility(View.GONE);
      }

      ContentEntity content = feeds.feed.content;
      VideoEntity video = feeds.feed.content.videos.get(0);
      int width = video.resolution.width;
      int height = video.resolution.height;
      float ratio = (float) width / height;

      // The thumbnail is requested dMin wide and as tall as the video's aspect ratio gives for
      // dMaxWidth, while the view itself is fixed to a dMin square.
      newWidth = dMin;
      newHeight = (int) (dMaxWidth / ratio);

      layParams.width = dMin;
      layParams.height = dMin;
      feedImg.setLayoutParams(layParams);
      String url = "";

        // Without server thumbnails, a frame is requested from the video itself; otherwise the
        // first thumbnail is used.
        if (content.videos.get(0).thumbs == null || content.videos.get(0).thumbs.size()==0) {
          url = ApiUrls.getVideoFrameUrl(content.videos.get(0).key, newWidth, newHeight);
        } else {
          url = ApiUrls.getThumbnailUrl(content.videos.get(0).thumbs.get(0), newWidth, newHeight);
        }

        // Loaded through the holder's own helper rather than through Picasso directly, as the
        // other branches do.
        holder.loadImage(R.id.news_pic, url);

    } else if (type == 11) {
      feedImg.setScaleType(ImageView.ScaleType.FIT_XY);

      article_title.setVisibility(View.VISIBLE);
      playIcon.setVisibility(View.GONE);

      newsTitle.setVisibility(View.GONE);

      ContentEntity content = feeds.feed.content;

      article_title.setText(content.title);
      newWidth = dMaxWidth;
      // Type 11 cards are always square and one column wide.
      newHeight = dMaxWidth;
      layParams.width = newWidth;
      layParams.height = newHeight;
      feedImg.setLayoutParams(layParams);

      // With four drawables, for example, position 5 uses index 1, so neighbouring cards differ.
      MyPicasso.getInstance(context).load(colors[position % colors.length])
          .placeholder(R.color.place_img_color).error(R.color.place_img_color).centerCrop()
          .fit().into(feedImg);

    }

  }

  /**
   * Draws links in the fixed color below with no underline. super sets the default link style
   * first, and both settings are then overridden.
   */
  class ColorUrlSpan extends ClickableSpan {
    private String url;

    ColorUrlSpan(String url) {
      this.url = url;
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      super.updateDrawState(ds);
      ds.setColor(Color.parseColor("#507daf"));
      ds.setUnderlineText(false);
    }
  }

  @Override
  protected void bindData(BaseViewHolder holder, int position, Object item) {
    // Every item must be a FeedsEntity; anything else fails this cast.
    FeedsEntity data = (FeedsEntity) item;
    bindFeed(holder, position, data);
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    clearCardAnimation((BaseViewHolder) holder);
  }

}
