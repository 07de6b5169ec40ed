/*
 * Binds one clan post summary: a title with an optional essence badge, a preview of the text with
 * anchor tags removed, the author's name and avatar, the time, comment and like counts, and up to
 * four thumbnails. onFinishInflate finds the views and wires the clicks. set stores the feed those
 * listeners read, so it has to run before any tap. Tapping the name or avatar opens the author's
 * profile. Tapping the text or the row opens the post detail for the feed's id.
 */
package com.android.ignite.customView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.activity.PostDetailActivity;
import com.android.ignite.entity.PostListEntity;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.util.BitmapUtil;
import com.android.ignite.util.Config;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.URLConfig;
import com.squareup.picasso.Callback;

public class ClanFeedView extends RelativeLayout
{

    private TextView titleView;

    private TextView contentView;

    private TextView nameView;

    private ImageView avatarView;

    private View badgeView;

    private TextView dateView;

    private TextView commentNumView;

    private ImageView commentImg;

    private TextView likeNumView;

    private ImageView likeImg;

    private LinearLayout picLayoutView;

    private PostListEntity.PostEntity.Entity.Feed feed;

    /**
     * While true, a successfully loaded avatar is replaced with a round copy of its bitmap. It
     * starts true.
     */
    private boolean isClanDetail = true;

    public ClanFeedView(Context context)
    {
        super(context);
    }

    public ClanFeedView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ClanFeedView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        if (isInEditMode())
            return;

        titleView  = (TextView) findViewById(R.id.titleTv);
        contentView  = (TextView) findViewById(R.id.contentTv);
        // Caps the preview at two lines, ending in an ellipsis.
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setMaxLines(2);

        nameView   = (TextView) findViewById(R.id.nameTv);
        avatarView = (ImageView) findViewById(R.id.photoImg);
        badgeView = findViewById(R.id.badge);
        nameView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Context context = getContext();
                PostListEntity.PostEntity.Entity.Feed.User user = feed.user;
                // A feed without a user makes the name and avatar taps do nothing.
                if (user == null)
                    return;
                Intent intent = new Intent(context, FollowProfileActivity.class);
                intent.putExtra("U_ID", user.uid);
                intent.putExtra("AVATAR", user.avatar);
                intent.putExtra("NICKNAME", user.nickname);
                context.startActivity(intent);
            }
        });
        avatarView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The avatar reuses the name's listener, so both taps share one path to the
                // profile.
                nameView.performClick();
            }
        });

        dateView   = (TextView) findViewById(R.id.timeTv);
        commentNumView = (TextView) findViewById(R.id.commentNumTv);
        commentImg = (ImageView) findViewById(R.id.commentImg);
        likeNumView   = (TextView) findViewById(R.id.likeNumTv);
        likeImg = (ImageView) findViewById(R.id.likeImg);
        picLayoutView  = (LinearLayout) findViewById(R.id.picLayout);

        contentView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(getContext(), PostDetailActivity.class);
                // The numeric id is sent as a String extra.
                intent.putExtra("ID", "" + feed.id);
                getContext().startActivity(intent);
            }
        });
        this.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(getContext(), PostDetailActivity.class);
                intent.putExtra("ID", "" + feed.id);
                getContext().startActivity(intent);
            }
        });
    }

    public void set(PostListEntity.PostEntity.Entity.Feed _feed)
    {
        feed = _feed;

        String title = _feed.content.title;
        //精华

        if (feed.is_essence == 1)
        {
	        // Bounds must be set to the intrinsic size so the ImageSpan can measure and draw the
	        // badge.
	        Drawable d = getResources().getDrawable(R.drawable.perfect);
			int intrinsicHeight = d.getIntrinsicHeight();
	        d.setBounds(0, 0, d.getIntrinsicWidth(), intrinsicHeight);
	        
	        
	        ImageSpan imageSpan = new ImageSpan(d,ImageSpan.ALIGN_BOTTOM){
	            // shift the badge up by part of the font descent
	            @Override
	            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, final Paint paint) {
	                Drawable b = getDrawable();

	                canvas.save();
	                // transY lines the badge bottom up with the line bottom. The translate then
	                // lifts it by 0.6 of the font descent. For example, bottom 60 and drawable
	                // height 40 give transY 20; with a descent of 10 the badge is drawn at y 14.
	                int transY = ( bottom - b.getBounds().bottom );

	                canvas.translate(x, (int) (transY - paint.getFontMetrics().descent * 0.6));
	                b.draw(canvas);
	                canvas.restore();

	            }
	        };

			// The first of the two leading spaces is covered by the badge span, and the second
			// leaves a gap before the title.
			SpannableStringBuilder sb = new SpannableStringBuilder("  "
					+ title);

			// The span covers only index 0, the first space.
			sb.setSpan(imageSpan, 0, 1, 17);
			titleView.setText(sb);
        } else
        {
        	titleView.setText(title);
		}

        String content = _feed.content.text;

		// Removes opening and closing anchor tags but keeps the link text: "see <a
		// href=x>here</a>" becomes "see here". Only text that still contains "<" is parsed as
		// HTML, so a literal "a < b" goes through Html.fromHtml as well.
		content = content.replaceAll("<a[^>]+>|</a>", "");
        if(content.contains("<"))
        {
        	contentView.setText(Html.fromHtml(content));
        } else
        {
        	contentView.setText(content);
		}
        String name = "";
        PostListEntity.PostEntity.Entity.Feed.User feed_user = _feed.user;
        if (feed_user != null)
        {
            name = feed_user.nickname;
        }
        nameView.setText(name);
        dateView.setText(_feed.last_active_time_display);
        // A count of zero hides both the icon and the number, instead of showing "0".
        if (_feed.cmt_count == 0)
        {
            commentImg.setVisibility(View.GONE);
            commentNumView.setVisibility(View.GONE);
        } else
        {
            commentNumView.setVisibility(View.VISIBLE);
            commentImg.setVisibility(View.VISIBLE);
            commentNumView.setText("" + _feed.cmt_count);
        }
        if (_feed.fav_count == 0)
        {
            likeImg.setVisibility(View.GONE);
            likeNumView.setVisibility(View.GONE);
        } else
        {
            likeImg.setVisibility(View.VISIBLE);
            likeNumView.setVisibility(View.VISIBLE);
            likeNumView.setText("" + _feed.fav_count);
        }

        String avatar = null;

        if (feed_user != null)
        {
            // The badge appears only when is_coach is 1. A missing user also hides it, in the else
            // branch.
            if (feed_user.is_coach == 1) badgeView.setVisibility(View.VISIBLE);
            else                         badgeView.setVisibility(View.GONE);

            avatar = feed_user.avatar;
        } else
        {
            badgeView.setVisibility(View.GONE);
        }
        // The avatar is requested as a square the width of the screen, and fit with centerCrop
        // then scales it into the view.
        int width = Config.getScreenWidth();
        int height = width;
        if (!TextUtils.isEmpty(avatar))
        {
            String file = URLConfig.getUrlDownloadAvatarImage(avatar, width, height);
            // Tagging with the context groups these avatar loads so they can be paused or
            // cancelled together by that tag.
            MyPicasso.with(getContext()).load(file).fit().centerCrop()
                    .placeholder(R.drawable.default_portrait).error(R.drawable.default_portrait).fit().tag(getContext())
                    .into(avatarView, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    if (isClanDetail)
                    {
                        // This runs after Picasso has set the drawable, so the cast reads the
                        // loaded bitmap. The rounded copy then replaces it.
                        Bitmap obmp = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();
                        avatarView.setImageBitmap(BitmapUtil.toRoundBitmap(obmp));
                    }
                }

                @Override
                public void onError()
                {

                }
            });
        } else
        {
            // Cancelling first stops an earlier load still running for this view from overwriting
            // the default portrait later.
            MyPicasso.with(getContext()).cancelRequest(avatarView);
            avatarView.setImageResource(R.drawable.default_portrait);
        }

        if (feed.content.images != null && feed.content.images.size() > 0)
        {
            picLayoutView.setVisibility(View.VISIBLE);
            // set can run again on the same view, so old thumbnails are removed before new ones
            // are added.
            picLayoutView.removeAllViews();
            // Zero width with weight 1 gives each thumbnail an equal share of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // i <= 3 limits the row to the first four images.
            for (int i = 0; i < feed.content.images.size() && i <= 3; i++) {
                String img = feed.content.images.get(i).key;
                View tmpView = inflater.inflate(R.layout.adapter_clan_image_item, null);
                ImageView iv = (ImageView) tmpView.findViewById(R.id.iv);
                TextView numTv = (TextView) tmpView.findViewById(R.id.numTv);
                // Only the fourth slot shows a count, and only when there are more than four
                // images: with 7 images it reads "7图".
                if (i == 3 && feed.content.images.size() > 4) {
                    numTv.setVisibility(View.VISIBLE);
                    numTv.setText(feed.content.images.size() + "图");
                } else {
                    numTv.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(img)) {
                    iv.setImageResource(R.drawable.tribe_default_img);
                } else {
                    // The 67dp thumbnail size is converted to pixels for the image request.
                    int imageSize = DisplayUtil.dip2px(getContext(), 67);
                    img = URLConfig.getUrlDownloadFeedImage(img, imageSize, imageSize);
                    MyPicasso.with(getContext().getApplicationContext()).load(img)
                            .placeholder(R.drawable.tribe_default_img).error(R.drawable.tribe_default_img).into(iv);
                }
                picLayoutView.addView(tmpView, params);
            }
        } else {
            picLayoutView.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the spanned text dark gray with no underline; a click on it does nothing.
     */
    class MyURLSpan extends ClickableSpan {
	    private String mUrl;

	    MyURLSpan(String url) {
	        mUrl = url;
	    }

	    @Override
	    public void onClick(View widget) {
	    }

	    @Override
	    public void updateDrawState(TextPaint ds) {
	        super.updateDrawState(ds);
	        ds.setColor(IgniteApplication.getRes().getColor(R.color.darkgray));
	        ds.setUnderlineText(false);
	    }
}

}
