/*
 * Displays one clan feed post and binds a Feed to its child views. onFinishInflate looks up the
 * child views once and attaches click handlers. set fills those views each time a Feed is bound.
 * Every click handler reads the shared feed field, so set must run before the view can be clicked.
 * The author name and the avatar open the poster's profile, while the body text and the rest of
 * the row open the post detail screen. set builds the title (with an icon for essence posts), the
 * stripped body, the author, the counts, the avatar and up to four thumbnails.
 */
package com.android.ignite.ui.customView;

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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.model.entity.PostListEntity;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.utils.BitmapUtils;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;
import com.squareup.picasso.Callback;

public class ClanFeedView extends RelativeLayout {
    private TextView titleView;
    private TextView contentView;
    private TextView nameView;
    private ImageView avatarView;
    private View badgeView;
    private TextView dateView;
    private TextView commentNumView;
    private TextView likeNumView;
    private LinearLayout picLayoutView;

    private ImageView commentImg;
    private ImageView likeImg;

    /**
     * Null until set is first called. The click listeners dereference it on every tap, so it must
     * be bound before any click is handled.
     */
    private PostListEntity.PostEntity.Entity.Feed feed;
    /**
     * Starts true and is only read in the avatar load callback, where it turns on the round-bitmap
     * step.
     */
    private boolean isClanDetail = true;

    public ClanFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClanFeedView(Context context) {
        super(context);
    }

    public ClanFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview nothing is looked up, so the view fields stay null and no
        // listeners are attached.
        if (!this.isInEditMode()) {
            titleView = (TextView) findViewById(R.id.titleTv);
            contentView = (TextView) findViewById(R.id.contentTv);
            // These two lines cap the body at two lines with a trailing ellipsis, whatever the
            // inflated XML set for it.
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            contentView.setMaxLines(2);
            nameView = (TextView) findViewById(R.id.nameTv);
            avatarView = (ImageView) findViewById(R.id.photoImg);
            badgeView = findViewById(R.id.badge);

            nameView.setOnClickListener(new OnClickListener() {

                @Override public void onClick(View v) {
                    Context context = getContext();
                    PostListEntity.PostEntity.Entity.Feed.User user = feed.user;
                    // A feed with no user makes the name tap do nothing. Otherwise the profile
                    // screen receives the uid, avatar and nickname as extras.
                    if (user == null) {
                        return;
                    }
                    Intent intent = new Intent(context, FollowProfileActivity.class);
                    intent.putExtra("U_ID", user.uid);
                    intent.putExtra("AVATAR", user.avatar);
                    intent.putExtra("NICKNAME", user.nickname);
                    context.startActivity(intent);
                }
            });
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar tap forwards to the name view's listener, so both go through one
                    // profile-launch path and the same null-user check.
                    nameView.performClick();
                }
            });
            dateView = (TextView) findViewById(R.id.timeTv);
            commentNumView = (TextView) findViewById(R.id.commentNumTv);
            commentImg = (ImageView) findViewById(R.id.commentImg);
            likeNumView = (TextView) findViewById(R.id.likeNumTv);
            likeImg = (ImageView) findViewById(R.id.likeImg);
            picLayoutView = (LinearLayout) findViewById(R.id.picLayout);

            // Tapping the body text does the same as tapping the row: it opens the post detail
            // screen with the feed id as extra ID.
            contentView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PostDetailActivity.class);
                    intent.putExtra("ID", feed.id);
                    getContext().startActivity(intent);
                }
            });

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PostDetailActivity.class);
                    intent.putExtra("ID", feed.id);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Binds a feed to the already-inflated child views. _feed.content and its text are
     * dereferenced without checks, so both must be non-null. Views are overwritten or hidden on
     * every call, so a recycled view carries nothing over from its previous feed.
     */
    public void set(PostListEntity.PostEntity.Entity.Feed _feed) {
        this.feed = _feed;
        String title = _feed.content.title;
        // Essence posts (is_essence == 1) get the perfect drawable drawn in front of the title as
        // an image span. Any other value shows the title as plain text.
        if (feed.is_essence == 1) {
            Drawable d = getResources().getDrawable(R.drawable.perfect);
            int intrinsicHeight = d.getIntrinsicHeight();
            d.setBounds(0, 0, d.getIntrinsicWidth(), intrinsicHeight);
            ImageSpan imageSpan = new ImageSpan(d) {
                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                                 int top, int y, int bottom, Paint paint) {
                    Drawable b = getDrawable();
                    canvas.save();
                    // The drawable's bottom is aligned with the line bottom, then lifted by 60% of
                    // the font descent. For example, with bottom 50, bounds bottom 30 and descent
                    // 10, transY = 20 - 6 = 14.
                    int transY = bottom - b.getBounds().bottom;
                    transY = (int) (transY - paint.getFontMetrics().descent * 0.6);
                    canvas.translate(x, transY);
                    b.draw(canvas);
                    canvas.restore();
                }
            };
            // Two leading spaces are added. The span covers only index 0 to 1, so the icon
            // replaces the first space and the second space separates it from the title.
            SpannableStringBuilder sb = new SpannableStringBuilder("  " + title);
            sb.setSpan(imageSpan, 0, 1, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
            titleView.setText(sb);
        } else {
            titleView.setText(title);
        }
        String content = _feed.content.text;
        // Anchor tags are removed but their inner text is kept, so "see <a href=x>here</a>"
        // becomes "see here". Only text that still contains '<' is parsed as HTML; anything else
        // is set as plain text.
        content = content.replaceAll("<a[^>]+>|</a>", "");
        if (content.contains("<")) {
            contentView.setText(Html.fromHtml(content));
        } else {
            contentView.setText(content);
        }

        // A null user leaves the name empty. The badge is then hidden and the avatar shows the
        // default portrait.
        String name = "";
        PostListEntity.PostEntity.Entity.Feed.User feed_user = _feed.user;
        if (feed_user != null) {
            name = feed_user.nickname;
        }
        nameView.setText(name);
        dateView.setText(_feed.last_active_time_display);
        // A zero count hides both the icon and the number. Any other value, including a negative
        // one, shows both.
        if (_feed.cmt_count == 0) {
            commentImg.setVisibility(View.GONE);
            commentNumView.setVisibility(View.GONE);
        } else {
            commentNumView.setVisibility(View.VISIBLE);
            commentImg.setVisibility(View.VISIBLE);
            commentNumView.setText(_feed.cmt_count + "");
        }
        if (_feed.fav_count == 0) {
            likeImg.setVisibility(GONE);
            likeNumView.setVisibility(GONE);
        } else {
            likeImg.setVisibility(VISIBLE);
            likeNumView.setVisibility(VISIBLE);
            likeNumView.setText(_feed.fav_count + "");
        }
        // avatar stays null when there is no user, which sends the code to the default-portrait
        // branch below.
        String avatar = null;
        if (feed_user != null) {
            // Only is_coach == 1 shows the badge. Other values and a missing user both hide it.
            if (feed_user.is_coach == 1) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
            avatar = feed_user.avatar;
        } else {
            badgeView.setVisibility(View.GONE);
        }

        // The image URL asks for a square as wide as the screen. fit() then scales the result down
        // to the avatar view's bounds.
        int width = Config.getScreenWidth();
        int height = width;
        if (!TextUtils.isEmpty(avatar)) {
            String file = ApiUrls.getImageUrl(avatar, width, height);
            MyPicasso.with(getContext()).load(file)
                    .fit().centerCrop().placeholder(R.drawable.default_portrait)
                    .error(R.drawable.default_portrait).fit().tag(getContext()).into(avatarView, new Callback() {
                // When isClanDetail is set, the loaded bitmap is swapped for a rounded copy from
                // BitmapUtils.toRoundBitmap. The cast relies on Picasso having placed a
                // BitmapDrawable.
                @Override public void onSuccess() {
                    if (isClanDetail) {
                        Bitmap obmp = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();
                        avatarView.setImageBitmap(BitmapUtils.toRoundBitmap(obmp));
                    }
                }
                @Override public void onError() {

                }
            });
        } else {
            // Cancelling the pending request first stops an earlier load for this recycled view
            // from replacing the default portrait afterwards.
            MyPicasso.with(getContext()).cancelRequest(avatarView);
            avatarView.setImageResource(R.drawable.default_portrait);
        }
        if (feed.content.images != null && feed.content.images.size() > 0) {
            picLayoutView.setVisibility(VISIBLE);
            // The thumbnail row is rebuilt from scratch on each bind, so cells from a previous
            // feed do not pile up.
            picLayoutView.removeAllViews();
            // A width of 0 with a weight of 1 splits the row evenly among the inflated cells.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // At most four images are shown, at indices 0 to 3.
            for (int i=0; i<feed.content.images.size() && i<=3; i++) {
                String img = feed.content.images.get(i).key;
                View tmpView = inflater.inflate(R.layout.adapter_clan_image_item, null);
                ImageView iv = (ImageView) tmpView.findViewById(R.id.iv);
                TextView numTv = (TextView) tmpView.findViewById(R.id.numTv);
                // Only the fourth cell can show a counter. With 6 images it shows the total 6
                // followed by a suffix; with exactly 4 images no counter appears.
                if (i==3 && feed.content.images.size()>4) {
                    numTv.setVisibility(View.VISIBLE);
                    numTv.setText(feed.content.images.size() + "图");
                } else {
                    numTv.setVisibility(View.GONE);
                }
                // An empty or null key shows the default tribe image without any network load.
                if (TextUtils.isEmpty(img)) {
                    iv.setImageResource(R.drawable.tribe_default_img);
                } else{
                    // Thumbnails are requested at 67dp per side, converted to pixels; for example,
                    // 201px at a density of 3.
                    int w = DensityUtils.dpToPx(getContext(), 67);
                    img = ApiUrls.getFeedImageUrl(img, w, w);
                    MyPicasso.with(getContext().getApplicationContext()).load(img)
                            .placeholder(R.drawable.tribe_default_img).error(R.drawable.tribe_default_img)
                            .into(iv);
                }
                picLayoutView.addView(tmpView, params);
            }
        } else {
            picLayoutView.setVisibility(GONE);
        }

    }

    /**
     * A clickable span that draws its text in the app's darkgray color with no underline.
     */
    class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(IgniteApplication.getAppResources().getColor(R.color.darkgray));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
