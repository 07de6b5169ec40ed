/*
 * Binds one post summary in the clan list: title, a preview of the text with anchor tags removed,
 * the clan name, the time, comment and like counts, and up to four thumbnails. onFinishInflate
 * finds the views and wires the clicks. set stores the feed those listeners read and then fills
 * every view, so it must run before any tap. Tapping the clan name opens that clan's detail, and
 * tapping the row opens the post detail.
 */
package com.android.ignite.customView;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.activity.ClanDetailActivity;
import com.android.ignite.activity.PostDetailActivity;
import com.android.ignite.entity.PostListEntity;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.URLConfig;

public class ClanPostView extends FrameLayout
{

    private TextView titleView;

    private TextView contentView;

    private TextView nameView;

    private TextView dateView;

    private TextView commentNumView;

    private ImageView commentImg;

    private TextView likeNumView;

    private ImageView likeImg;

    private LinearLayout picLayoutView;

    private PostListEntity.PostEntity.Entity.Feed feed;

    public ClanPostView(Context context)
    {
        super(context);
    }

    public ClanPostView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ClanPostView(Context context, AttributeSet attrs)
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
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setMaxLines(2);

        nameView   = (TextView) findViewById(R.id.nameTv);
        nameView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Context context = ClanPostView.this.getContext();
                Intent intent = new Intent(context, ClanDetailActivity.class);
                // The clan id is passed under the "ID" extra, the same key the row click uses for
                // the post id.
                intent.putExtra("ID", feed.clan_id);
                context.startActivity(intent);
            }
        });

        dateView   = (TextView) findViewById(R.id.timeTv);
        commentNumView = (TextView) findViewById(R.id.commentNumTv);
        likeNumView   = (TextView) findViewById(R.id.likeNumTv);
        commentImg = (ImageView) findViewById(R.id.commentImg);
        likeImg = (ImageView) findViewById(R.id.likeImg);
        picLayoutView  = (LinearLayout) findViewById(R.id.picLayout);

        this.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(getContext(), PostDetailActivity.class);
                // The numeric post id is sent as a String extra.
                intent.putExtra("ID", "" + feed.id);
                getContext().startActivity(intent);
            }
        });
    }

    public void set(PostListEntity.PostEntity.Entity.Feed _feed)
    {
        feed = _feed;

        String title = _feed.content.title;
        titleView.setText(title);
        String content = _feed.content.text;

        // Anchor tags are removed but their text is kept. Text still containing "<" is parsed as
        // HTML; anything else is shown as plain text.
        content = content.replaceAll("<a[^>]+>|</a>", "");
        if(content.contains("<"))
        {
        	contentView.setText(Html.fromHtml(content));
        } else
        {
        	contentView.setText(content);
		}
        String name = "";
        // A post with no clan shows an empty name, while the name tap still sends clan_id.
        if (_feed.clan != null)
        {
            name = _feed.clan.name;
        }
        nameView.setText(name);
        dateView.setText(_feed.last_active_time_display);
        // A zero count hides both the icon and the number.
        if (_feed.cmt_count == 0)
        {
            commentNumView.setVisibility(View.GONE);
            commentImg.setVisibility(View.GONE);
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
            likeNumView.setVisibility(View.VISIBLE);
            likeImg.setVisibility(View.VISIBLE);
            likeNumView.setText("" + _feed.fav_count);
        }

        if (feed.content.images != null && feed.content.images.size() > 0) {
            picLayoutView.setVisibility(View.VISIBLE);
            // Clears thumbnails left over from an earlier set call on this view.
            picLayoutView.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // At most four thumbnails are shown, each taking an equal share of the width through
            // weight 1.
            for (int i = 0; i < feed.content.images.size() && i <= 3; i++) {
                String img = feed.content.images.get(i).key;
                View tmpView = inflater.inflate(R.layout.adapter_clan_image_item,
                                                null);
                ImageView iv = (ImageView) tmpView.findViewById(R.id.iv);
                TextView numTv = (TextView) tmpView
                        .findViewById(R.id.numTv);
                // With more than four images, the fourth slot shows the total: 6 images reads
                // "6图".
                if (i == 3 && feed.content.images.size() > 4) {
                    numTv.setVisibility(View.VISIBLE);
                    numTv.setText(feed.content.images.size() + "图");
                } else {
                    numTv.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(img)) {
                    iv.setImageResource(R.drawable.tribe_default_img);
                } else {
                    // Each thumbnail is requested at 67dp converted to pixels, for both width and
                    // height.
                    int width = DisplayUtil.dip2px(getContext(), 67);
                    img = URLConfig.getUrlDownloadFeedImage(img, width, width);
                    MyPicasso.with(getContext().getApplicationContext())
                            .load(img).placeholder(R.drawable.tribe_default_img)
                            .error(R.drawable.tribe_default_img).into(iv);
                }
                picLayoutView.addView(tmpView, params);
            }
        } else {
            picLayoutView.setVisibility(View.GONE);
        }
    }
}
