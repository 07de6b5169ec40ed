/*
 * Displays one post in a clan listing, filling the title, stripped body, clan name, counts and a
 * row of up to four thumbnails. onFinishInflate finds the child views and attaches two listeners.
 * set stores the feed and fills the views. Tapping the name opens the clan's detail screen with
 * the feed's clan_id. Tapping anywhere else opens the post detail screen with the post id. Both
 * listeners read the feed field, so set must be called before any tap.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.PostListEntity;
import com.android.ignite.ui.activity.ClanDetailActivity;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;

public class ClanPostView extends FrameLayout {
    private TextView titleView;
    private TextView contentView;
    private TextView nameView;
    private TextView dateView;
    private TextView commentNumView;
    private TextView likeNumView;
    private ImageView commentImg;
    private ImageView likeImg;
    private LinearLayout picLayoutView;
    /**
     * Null until set runs. Both click listeners dereference it.
     */
    private PostListEntity.PostEntity.Entity.Feed feed;

    public ClanPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClanPostView(Context context) {
        super(context);
    }

    public ClanPostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor preview, which leaves the fields null and attaches no
        // listeners.
        if (!this.isInEditMode()) {
            titleView = (TextView) findViewById(R.id.titleTv);
            contentView = (TextView) findViewById(R.id.contentTv);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            contentView.setMaxLines(2);
            nameView = (TextView) findViewById(R.id.nameTv);
            // The name line shows the clan, so tapping it passes feed.clan_id as extra ID to the
            // clan detail screen.
            nameView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    Context context = getContext();
                    Intent intent = new Intent(context, ClanDetailActivity.class);
                    intent.putExtra("ID", feed.clan_id);
                    context.startActivity(intent);
                }
            });
            dateView = (TextView) findViewById(R.id.timeTv);
            commentNumView = (TextView) findViewById(R.id.commentNumTv);
            likeNumView = (TextView) findViewById(R.id.likeNumTv);
            commentImg = (ImageView) findViewById(R.id.commentImg);
            likeImg = (ImageView) findViewById(R.id.likeImg);
            picLayoutView = (LinearLayout) findViewById(R.id.picLayout);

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
     * _feed.content and its text are used without null checks, so both must be present. Every view
     * is either set or hidden, so a reused view keeps nothing from the previous post.
     */
    public void set(PostListEntity.PostEntity.Entity.Feed _feed) {
        this.feed = _feed;
        String title = _feed.content.title;
        titleView.setText(title);
        // Anchor tags are removed but their text is kept. HTML parsing happens only when a '<'
        // remains; otherwise the string is shown as plain text.
        String content = _feed.content.text.replaceAll("<a[^>]+>|</a>", "");
        if (content.contains("<")) {
            contentView.setText(Html.fromHtml(content));
        } else {
            contentView.setText(content);
        }

        // A post with no clan shows an empty name, but the name is still tappable and sends
        // clan_id.
        String name = "";
        if (_feed.clan != null) {
            name = _feed.clan.name;
        }
        nameView.setText(name);
        dateView.setText(_feed.last_active_time_display);
        // A zero count hides both the icon and the number, and the like count follows the same
        // rule.
        if (_feed.cmt_count == 0) {
            commentNumView.setVisibility(View.GONE);
            commentImg.setVisibility(View.GONE);
        } else {
            commentNumView.setVisibility(View.VISIBLE);
            commentImg.setVisibility(View.VISIBLE);
            commentNumView.setText(_feed.cmt_count + "");
        }
        if (_feed.fav_count == 0) {
            likeImg.setVisibility(GONE);
            likeNumView.setVisibility(GONE);
        } else {
            likeNumView.setVisibility(VISIBLE);
            likeImg.setVisibility(VISIBLE);
            likeNumView.setText(_feed.fav_count + "");
        }

        if (feed.content.images != null && feed.content.images.size() > 0) {
            picLayoutView.setVisibility(VISIBLE);
            // The row is cleared before the cells are added so that thumbnails from an earlier
            // bind are dropped.
            picLayoutView.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // At most four cells are added, at indices 0 to 3, and each takes an equal share of
            // the width.
            for (int i=0; i<feed.content.images.size() && i<=3; i++) {
                String img = feed.content.images.get(i).key;
                View tmpView = inflater.inflate(R.layout.adapter_clan_image_item, null);
                ImageView iv = (ImageView) tmpView.findViewById(R.id.iv);
                TextView numTv = (TextView) tmpView.findViewById(R.id.numTv);
                // With 7 images, the fourth cell overlays the total 7 followed by a suffix. With 4
                // or fewer images, every counter stays hidden.
                if (i==3 && feed.content.images.size()>4) {
                    numTv.setVisibility(View.VISIBLE);
                    numTv.setText(feed.content.images.size() + "图");
                } else {
                    numTv.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(img)) {
                    iv.setImageResource(R.drawable.tribe_default_img);
                } else{
                    // Each thumbnail is requested at 67dp converted to pixels for both sides. An
                    // empty key uses the default image instead.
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
}
