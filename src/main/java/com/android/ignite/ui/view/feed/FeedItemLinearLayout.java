/*
 * Renders one feed entry as a list row. After inflation it caches its child views, and each call
 * to set binds a Feed to them, choosing an image layout (type 1), an inline video player with
 * controller and seek bar (type 2), or a coloured article card (type 11). It then fills the tag
 * chips and, in detail mode, a grid of users and a comment count. Most taps are sent to the
 * supplied Handler as messages with numeric codes or start activities directly.
 * VideoPlayTextureView state callbacks drive the play overlay, thumbnail and seek bar, while
 * PlayClick registers the active player in ExtraUtil.videos so other players are stopped. The flag
 * setters must be called before set, because set reads them.
 */
package com.android.ignite.ui.view.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedCommentImage;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.TagDetailActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.feed.FollowUsersAdapter;
import com.android.ignite.ui.activity.profile.ImageActivity;
import com.android.ignite.ui.customView.LabelLayout;
import com.android.ignite.ui.customView.NoScrollGridView;
import com.android.ignite.ui.customView.VideoPlayTextureView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ExtraUtil;

import java.util.ArrayList;

/**
 * LinearLayout for listview of feeds.
 * 注意！！！onFinishInflate 方法被调用的时候，子元素全部被诞生出来了，所以不需要考虑context为空的情况
 */
public class FeedItemLinearLayout extends LinearLayout {

    /**
     * Bar holding the play/pause icon, the times and the seek bar. It is hidden at each bind,
     * handed to videoView, and toggled by taps on the media area.
     */
    View controllerLayout;
    ImageView controllerPlayImg;
    /**
     * Assigned only by the constructors that take an AttributeSet. In set it inflates one chip per
     * tag.
     */
    private LayoutInflater inflater;
    TextView playTimeTv;
    private TextView totalTimeTv;
    /**
     * Progress is kept in the same unit as the video duration, which becomes its max. Seeks
     * multiply it by 1000 for MediaPlayer, so one step is one second.
     */
    SeekBar seekBar;
    /**
     * 关注状态
     */
    private boolean showFollowStatus = true;
    /**
     * True gives the compact list row with newFeedToolBarView. False gives the detail row with the
     * user grid, the comment count and feedToolBarView.
     */
    private boolean isFeedList = true;
    /**
     * Last entity passed to set. Click listeners read this field when tapped, so they act on
     * whatever feed the row shows at that moment.
     */
    public Feed feed;

    private FrameLayout iconFrameLayout;
    ImageView iconImageView;
    VideoPlayTextureView videoView;
    View playImg;
    View progressBar;
    Handler handler;
    private NoScrollGridView gridView;
    private HotCommentTextView commentTextView;
    private HotFollowBarView hotFollowBarView;
    private NewFeedToolBarView newFeedToolBarView;
    private FeedToolBarView feedToolBarView;
    private View mediaLayout;
    private View blankView;
    private View gray_bar;
    private TextView tv_cmt_count;
    /**
     * Comment count from the last set call. setGrid reads it to show or hide the comment summary.
     */
    private int cmt_count;
    private TextView articleTv;
    /**
     * Palette of colour resource ids. Article cards pick an entry by row position modulo its
     * length, so consecutive rows cycle through the colours.
     */
    private int[] articleColors = AppUtils.getFeedArticleColors();

    private LabelLayout labelView;
    private View tagLayout;
    /**
     * When true, set keeps the tag row hidden even if the feed has tags.
     */
    private boolean isNeedHideTag = false;

    public FeedItemLinearLayout(Context context) {
        super(context);
    }

    public FeedItemLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedItemLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
    }

    public Feed getFeed() {
        return feed;
    }

    /**
     * Only stores the flag. It takes effect on the next set call.
     */
    public void isNeedHideTag(boolean isNeedHideTag) {
        this.isNeedHideTag = isNeedHideTag;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview the view lookups and the dp conversion below are skipped.
        if (isInEditMode())
            return;

        gray_bar = findViewById(R.id.gray_bar);
        hotFollowBarView = (HotFollowBarView) findViewById(R.id.hotfollowbar);
        commentTextView = (HotCommentTextView) findViewById(R.id.comment_text);
        newFeedToolBarView = (NewFeedToolBarView) findViewById(R.id.new_feed_tool_bar);
        // The two tool bars may be absent from a given layout, so set null-checks them.
        // hotFollowBarView is used right below without a check and must exist.
        feedToolBarView = (FeedToolBarView) findViewById(R.id.feed_tool_bar);

        gridView = (NoScrollGridView) findViewById(R.id.grid_view);
        tv_cmt_count = (TextView) findViewById(R.id.comment_summary);

        // set hotfollow bar height
        ViewGroup.LayoutParams lps = hotFollowBarView.getLayoutParams();
        lps.height = DensityUtils.dpToPx(getContext().getApplicationContext(), 50.0F);
        hotFollowBarView.setLayoutParams(lps);

        blankView = findViewById(R.id.blank);

        playImg = findViewById(R.id.playImg);
        progressBar = findViewById(R.id.progressBar);
        mediaLayout = findViewById(R.id.mediaLayout);


        controllerLayout = findViewById(R.id.controllerLayout);
        controllerPlayImg = (ImageView) findViewById(R.id.controllerPlayImg);
        playTimeTv = (TextView) findViewById(R.id.playTimeTv);
        totalTimeTv = (TextView) findViewById(R.id.totalTimeTv);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // articleTv may be absent, and set checks it before hiding it.
        articleTv = (TextView) findViewById(R.id.articleTv);

        labelView = (LabelLayout) findViewById(R.id.labelView);
        tagLayout = findViewById(R.id.tagLayout);

    }

    /**
     * Binds one row. cmt is the comment count shown in detail mode, and position is the row index
     * used to pick the article colour. The comment, follow bar and tool bars are set up outside
     * the try block, so exceptions there reach the caller. Media and tag errors are caught and
     * printed.
     */
    public void set(Feed entity, final Handler handler, int cmt, int position) {
        this.feed = entity;
        this.handler = handler;
        this.cmt_count = cmt;

        // The follow bar is refreshed on every bind, using the showFollowStatus value set
        // beforehand.
        hotFollowBarView.set(this.handler, this.feed.getFeedCommentBar(), showFollowStatus);

        final String content = feed.getComment();
        // Article feeds (type 11) never show the comment text.
        if (feed.getType() == 11) {
            commentTextView.setVisibility(View.GONE);
        } else {
            /** set Comment */
            if (TextUtils.isEmpty(content)) {
                commentTextView.setVisibility(View.GONE);
            } else {
                commentTextView.setVisibility(View.VISIBLE);
                commentTextView.set(content, this.handler);
            }

            commentTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inside FeedDetailListActivity a tap on the comment does nothing. Elsewhere
                    // message 300003, carrying the current feed, is queued to the handler.
                    if (!(getContext() instanceof FeedDetailListActivity)) {
                        FeedItemLinearLayout.this.handler.obtainMessage(300003, feed).sendToTarget();
                    }
                }
            });
        }

        // new tool bar
        if (isFeedList) {
            // List mode shows the compact tool bar and hides the blank spacer. In the other branch
            // the spacer's visibility is left untouched.
            if (newFeedToolBarView != null) {
                newFeedToolBarView.set(this.handler, this.feed);
                newFeedToolBarView.setVisibility(VISIBLE);
            }
            if (blankView !=  null) {
                blankView.setVisibility(GONE);
            }
        } else {
            // set like grid
            setGrid();
            // Detail mode: setGrid, just above, has filled the user grid and comment count. The
            // compact bar is hidden in favour of feedToolBarView.
            if (newFeedToolBarView != null) {
                newFeedToolBarView.setVisibility(GONE);
            }
            if (feedToolBarView != null) {
                feedToolBarView.set(this.handler, this.feed, null);
                feedToolBarView.setVisibility(VISIBLE);
            }
        }

        /** end Comment */
        try {
            // Article
            if (null != articleTv) {
                // The article text and tag row start hidden on every bind. The type 11 branch and
                // the tag section turn them back on. The tag row is reset here only when articleTv
                // exists.
                articleTv.setVisibility(GONE);
                tagLayout.setVisibility(GONE);
            }

            // get screen height and width
            int screenHeight = Config.getScreenHeight();
            int screenWidth = Config.getScreenWidth();
            // mSize is the shorter screen side, for example 1080 on a 1080x1920 screen. height
            // also starts at that value, so media areas are square unless a branch derives another
            // height.
            int mSize = Math.min(screenHeight, screenWidth);
            int height = Math.min(screenHeight, screenWidth);

            // These views are looked up on every bind rather than once after inflation. setTag and
            // PlayClick read the iconImageView and videoView fields assigned here, so those need a
            // prior set call.
            iconFrameLayout = (FrameLayout) findViewById(R.id.icon_framelayout);
            iconImageView = (ImageView) findViewById(R.id.icon);
            videoView = (VideoPlayTextureView) findViewById(R.id.textureView);
            videoView.data = entity;


            // Default media state before branching: thumbnail shown, spinner hidden, and the video
            // surface INVISIBLE, which keeps its layout space, rather than GONE.
            iconImageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(GONE);
            videoView.setVisibility(View.INVISIBLE);

            // image group
            if (feed.getType() == 1) {
                // Image feed: white background, no play overlay or controller.
                mediaLayout.setBackgroundColor(Color.WHITE);
                iconImageView.setVisibility(View.VISIBLE);
                iconFrameLayout.setVisibility(View.VISIBLE);
                playImg.setVisibility(View.GONE);
                controllerLayout.setVisibility(GONE);


                // Resets the player in case this reused row last showed a video.
                if (videoView != null)
                    videoView.reset();

                // Only the first image of the first image group is shown. An empty list throws
                // IndexOutOfBoundsException, which the outer catch prints, leaving the rest of the
                // row unbound.
                FeedCommentImage feedImages = (FeedCommentImage) feed.getFeedCommentImages().get(0);

                final FeedCommentImage.FeedImageEntity singleImage =
                        (FeedCommentImage.FeedImageEntity) feedImages.getImages().get(0);
                final String key = singleImage.key;
                // Scales the image to full width while keeping its ratio. For example, mSize 1080
                // and a 1200x800 image give 1080 / 1.5 = 720 px high. A zero width or height falls
                // back to a square of mSize.
                if (singleImage.width == 0 || singleImage.height == 0) {
                    height = mSize;
                } else {
                    // keep the image's aspect ratio at full width
                    height = (int) (mSize / ((float) singleImage.width / (float) singleImage.height));
                }

                // The frame, the image and the media container all get the same size, so the
                // thumbnail fills the area.
                ViewGroup.LayoutParams lps = iconFrameLayout.getLayoutParams();
                lps.width = mSize;
                lps.height = height;
                iconFrameLayout.setLayoutParams(lps);

                lps = iconImageView.getLayoutParams();
                lps.height = height;
                lps.width = mSize;
                iconImageView.setLayoutParams(lps);

                lps = mediaLayout.getLayoutParams();
                lps.width = mSize;
                lps.height = height;
                mediaLayout.setLayoutParams(lps);

                // The image group travels as the frame's tag. Message 8001 with the frame is
                // queued only when a handler was supplied.
                iconFrameLayout.setTag(feedImages);
                if (null != handler) {
                    handler.obtainMessage(8001, iconFrameLayout).sendToTarget();
                }

                // Final copy of the computed height so the click listener can use it.
                final int imageHeight = height;
                try {

                    // A tap opens ImageActivity with the image key and the displayed width and
                    // height as extras.
                    mediaLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(FeedItemLinearLayout.this.getContext(), ImageActivity.class);
                            intent.putExtra("KEY", key);
                            intent.putExtra("TYPE", "TYPE_FEED");
                            intent.putExtra("WIDTH", mSize);
                            intent.putExtra("HEIGHT", imageHeight);
                            FeedItemLinearLayout.this.getContext().startActivity(intent);
                        }
                    });

                    // sendToTarget above only queues message 8001, so clearing the frame's
                    // children here happens before that message is handled.
                    if (iconFrameLayout.getChildCount() > 0)
                        iconFrameLayout.removeAllViews();

                    // The thumbnail is requested at exactly the displayed size. The placeholder
                    // colour shows while it loads and if loading fails.
                    String thumbnailUrl = ApiUrls.getThumbnailUrl(key, mSize, height);

                    MyPicasso.getInstance(getContext()).load(thumbnailUrl)
                            .placeholder(R.color.place_img_color).error(R.color.place_img_color)
                            .into(iconImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (feed.getType() == 2) {// video
                // Video feed: black background and play overlay shown. The seek bar stays disabled
                // until OnPrepareListener enables it.
                mediaLayout.setBackgroundColor(Color.BLACK);
                iconFrameLayout.removeAllViews();
                iconFrameLayout.setVisibility(View.GONE);
                playImg.setVisibility(View.VISIBLE);
                iconImageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                controllerLayout.setVisibility(View.GONE);
                playTimeTv.setText("00:00");
                seekBar.setEnabled(false);
                videoView.setControllView(controllerLayout);

                // With no video entries only the reset state above is applied, and no sizes,
                // listeners or URL are set.
                if (feed.videos.size() != 0) {
                    final Feed.VideoEntity videoEntity = feed.videos.get(0);

                    // The duration becomes both the seek bar max and the total-time label.
                    seekBar.setMax(videoEntity.duration);
                    totalTimeTv.setText(DateUtil.getMinAndSecStr(videoEntity.duration));

                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

                    int videoWidth = videoEntity.resolution.width;
                    int videoHeight = videoEntity.resolution.height;

                    // The longer video side is set to mSize. A 1920x1080 video gives a ratio of
                    // about 1.78, so 1080 wide by 607 high. A 720x1280 video gives 0.5625, so 607
                    // wide by 1080 high. The fallback branches apply only when mSize or height is
                    // zero.
                    float whRate = ((float) videoWidth) / ((float) videoHeight);
                    if (videoWidth > videoHeight) {
                        // is wide
                        params.width = mSize;
                        if (mSize != 0 && height != 0) {
                            params.height = (int) ((float) mSize / whRate);
                        } else {
                            params.height = mSize;
                        }
                    } else {
                        // is high
                        params.height = mSize;
                        if (mSize != 0 && height != 0) {
                            params.width = (int) ((float) mSize * whRate);
                        } else {
                            params.width = mSize;
                        }
                    }

                    videoView.setLayoutParams(params);

                    // The frame takes the video height and the thumbnail matches the video size.
                    // The media container stays mSize by height, and the uncovered part shows the
                    // black background.
                    ViewGroup.LayoutParams lps = iconFrameLayout.getLayoutParams();

                    lps.height = params.height;
                    iconFrameLayout.setLayoutParams(lps);

                    lps = iconImageView.getLayoutParams();

                    lps.width = params.width;
                    lps.height = params.height;
                    iconImageView.setLayoutParams(lps);

                    lps = mediaLayout.getLayoutParams();
                    lps.width = mSize;
                    lps.height = height;
                    mediaLayout.setLayoutParams(lps);

                    // The first thumbnail key is used when present. Otherwise a frame URL is built
                    // from the video key. Picasso requests are tagged with the context so they can
                    // be paused or cancelled per screen.
                    if (videoEntity.thumbs != null && videoEntity.thumbs.size() != 0) {

                        String headVideoUrl = ApiUrls.getThumbnailUrl(videoEntity.thumbs.get(0),
                                params.width, params.height);

                        MyPicasso.getInstance(getContext()).load(headVideoUrl)
                                .placeholder(R.color.place_img_color).error(R.color.place_img_color)
                                .tag(getContext()).into(iconImageView);


                    } else {
                        // if head is null
                        String headVideoUrl = ApiUrls.getVideoFrameUrl(videoEntity.key,
                                params.width, params.height);

                        MyPicasso.getInstance(getContext()).load(headVideoUrl)
                                .placeholder(R.color.place_img_color).error(R.color.place_img_color)
                                .tag(getContext()).into(iconImageView);


                    }

                    // The shared progress field is reset for this bind. The listener below writes
                    // it and reads it back.
                    progress = 0;

                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                            // Records every change, whether from a drag or a programmatic update,
                            // and mirrors it into the play-time label.
                            progress = p;
                            playTimeTv.setText(DateUtil.getMinAndSecStr(p));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Remembers whether playback was running before the drag, then pauses
                            // so the position can move freely.
                            isPlaying = videoView.getMediaPlayer().isPlaying();
                            videoView.pause();
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // On release, seeks to progress seconds as milliseconds. Playback
                            // resumes only if it was running when the drag began.
                            seekBar.setProgress(progress);
                            videoView.getMediaPlayer().seekTo(progress * 1000);
                            if (isPlaying) {
                                videoView.play();
                            }
                            videoView.getMediaPlayer().seekTo(progress * 1000);
                        }
                    });

                    // Stream URL is the fixed prefix plus the video key. PlayClick builds the same
                    // URL for prepareAsync, so the two must stay in step.
                    String url = "http://video.example/" + videoEntity.key;
                    videoView.setUri(url);
                    videoView.setSeekbar(seekBar);
                    // Clears any player state left by an earlier bind of this row and shows the
                    // play icon on the controller.
                    videoView.reset();
                    controllerPlayImg.setImageResource(R.drawable.video_controller_play);

                    // Keeps the row in step with the player. Pause restores the overlay, play
                    // hides it and shows the controller, completion brings the thumbnail back and
                    // rewinds, and prepare swaps the thumbnail for the surface.
                    videoView.setMediaStateLitenser(new VideoPlayTextureView.MediaStateLitenser() {
                        @Override
                        public void OnPauseListener() {
                            playImg.setVisibility(View.VISIBLE);
                            controllerPlayImg.setImageResource(R.drawable.video_controller_play);
                        }

                        @Override
                        public void OnPlayListener() {
                            controllerPlayImg.setImageResource(R.drawable.video_controller_pause);
                            playImg.setVisibility(View.GONE);
                            videoView.setControllViewVisibility(View.VISIBLE);
                        }

                        @Override
                        public void OnDownLoadingListener() {

                        }

                        @Override
                        public void OnCompletionListener() {
                            videoView.reset();
                            videoView.setVisibility(View.INVISIBLE);
                            playImg.setVisibility(View.VISIBLE);
                            iconImageView.setVisibility(View.VISIBLE);
                            seekBar.setProgress(0);
                            controllerPlayImg.setImageResource(R.drawable.video_controller_play);

                        }

                        @Override
                        public void OnPrepareListener() {
                            // Reached after PlayClick's prepareAsync. Playback starts as soon as
                            // the player is prepared, the spinner is hidden, seeking is enabled,
                            // and the key is reported once through AppUtils.
                            iconImageView.setVisibility(View.INVISIBLE);
                            videoView.setVisibility(View.VISIBLE);
                            videoView.play();
                            progressBar.setVisibility(GONE);
                            seekBar.setEnabled(true);
                            AppUtils.reportVideoPlayed(videoEntity.key);

                        }
                    });


                    // One PlayClick instance serves both the large overlay and the controller
                    // icon, so both toggle the same player.
                    PlayClick playClick = new PlayClick(videoEntity.key);
                    playImg.setOnClickListener(playClick);
                    controllerPlayImg.setOnClickListener(playClick);

                    // For videos, tapping the media area only toggles the controller; it opens
                    // nothing.
                    mediaLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (controllerLayout.getVisibility() == View.VISIBLE) {
                                videoView.setControllViewVisibility(View.GONE);
                            } else {
                                videoView.setControllViewVisibility(View.VISIBLE);
                            }

                        }
                    });
                }

                // getGlobalVisibleRect returns false when no part of the surface is on screen. A
                // video still playing there is paused.
                Rect r = new Rect();
                if (FeedItemLinearLayout.this.videoView.getGlobalVisibleRect(r) == false) {
                    if (videoView.getMediaPlayer().isPlaying()) {
                        videoView.pause();

                    }
                }

            } else if (feed.getType() == 11) {

                // 文章的文字加上color
                articleTv.setVisibility(VISIBLE);
                // Article feed: a coloured text card replaces the media, and any player left over
                // from a video bind is reset.
                playImg.setVisibility(View.GONE);
                controllerLayout.setVisibility(GONE);

                if (videoView != null)
                    videoView.reset();

                // The article card is a square of mSize by mSize, since height is not changed in
                // this branch.
                ViewGroup.LayoutParams lps = mediaLayout.getLayoutParams();
                lps.width = mSize;
                lps.height = height;
                mediaLayout.setLayoutParams(lps);

                // Titles longer than 11 characters are left-aligned and vertically centred.
                // Shorter ones are fully centred.
                if (feed.title.length() > 11) {
                    articleTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    articleTv.setGravity(Gravity.CENTER);
                }
                articleTv.setText(feed.title);
                // Colour index is position modulo the palette length. For example, with 4 colours,
                // row 6 uses index 2.
                articleTv.setBackgroundColor(IgniteApplication.getAppResources().getColor(articleColors[position % articleColors.length]));

                // A tap on the card opens PostDetailActivity with the feed id.
                mediaLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), PostDetailActivity.class);
                        intent.putExtra("ID", feed.getFeed_id());
                        getContext().startActivity(intent);
                    }
                });
            }

            // show tags
            if (!isNeedHideTag && feed.tags.size() > 0) {
                tagLayout.setVisibility(VISIBLE);

                // Old chips are removed first, because the row and its label layout are reused
                // across binds.
                labelView.removeAllViews();
                //添加TextView进labelGroup中
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                // One params object is shared by every chip: no left or top margin, 5 dp on the
                // right and 10 dp below.
                int margin = DensityUtils.dpToPx(getContext(), 5.0F);
                params.leftMargin = 0;
                params.rightMargin = margin;
                params.topMargin = 0;
                params.bottomMargin = margin * 2;

                for (int i = 0; i < feed.tags.size(); i++) {

                    final String title = feed.tags.get(i);
                    // The chip is inflated with no parent, so addView's params below decide its
                    // layout. The tagLayout looked up here is inside the chip, not this row's
                    // field. The add and delete icons are hidden, leaving a plain label.
                    View view = inflater.inflate(R.layout.adapter_feed_tag, null);
                    view.findViewById(R.id.tagLayout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.addTagImg).setVisibility(View.GONE);
                    view.findViewById(R.id.deleteImg).setVisibility(View.GONE);

                    TextView productNameTv = (TextView) view.findViewById(R.id.tagNameTv);
                    productNameTv.setText(title);


                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a chip opens TagDetailActivity with that tag's title.
                            Intent intent = new Intent(getContext(), TagDetailActivity.class);
                            intent.putExtra(TagDetailActivity.TITLE, title);
                            getContext().startActivity(intent);
                        }
                    });

                    labelView.addView(view, params);
                }
            } else {
                tagLayout.setVisibility(GONE);

            }
        } catch (Exception e) {
            // Any exception in media or tag binding is printed and swallowed, and the row keeps
            // whatever state was reached.
            e.printStackTrace();
        }
    }

    /**
     * Latest seek bar value, written by onProgressChanged and used when a drag ends.
     */
    int progress = 0;
    /**
     * Whether playback was running when the current drag began.
     */
    boolean isPlaying = false;

    // 设置分享人的列表
    public void setGrid() {
        // Called from set only in detail mode, after feed and cmt_count are assigned.
        ArrayList<User> entities = feed.getFeedFollowUser().getUsers();
        if (gridView != null) {
            findViewById(R.id.like_group_view).setVisibility(VISIBLE);
        }
        // Copies at most the first seven users. On the eighth pass i is 7, so the loop breaks
        // before adding.
        ArrayList<User> a = new ArrayList<>();
        int i = 0;
        for (User u : entities) {
            if (i++ >= 7) break;
            a.add(u);
        }

        // The comment summary is shown unless the count is zero, in which case it is hidden.
        findViewById(R.id.comment_view).setVisibility(VISIBLE);
        if (cmt_count == 0) {
            findViewById(R.id.comment_view).setVisibility(GONE);
        } else {
            tv_cmt_count.setText("评论  " + cmt_count);
        }


        // With more than 7 favourites, a placeholder User whose avatar string holds the total
        // count is appended after the copied users.
        if (feed.getFav_count() > 7) {
            User u = new User();
            u.setAvatar("" + feed.getFav_count());
            a.add(u);
        }

        // With no users the like group is hidden, even if a placeholder was appended.
        if (entities.size() == 0) {
            if (gridView != null) {
                findViewById(R.id.like_group_view).setVisibility(GONE);
            }
        } else {
            if (gridView != null) {
                findViewById(R.id.like_group_view).setVisibility(VISIBLE);
            }
        }

        // The adapter is built even when the grid is missing, but it is attached only when the
        // grid exists.
        FollowUsersAdapter adapter = new FollowUsersAdapter(a);
        if (gridView != null) {
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The clicked cell's position tag is cached under POSITION before the message
                    // is dispatched.
                    Config.putCache("POSITION", view.getTag(R.id.position));
                    // Position 7, the placeholder slot after seven users, sends 200001 with the
                    // feed id and favourite count. Any other cell sends 100001 with the user id,
                    // the feed id and the User object.
                    if (position >= 7) {
                        int feed_id = feed.getFeed_id();
                        handler.obtainMessage(200001, feed_id, feed.getFav_count()).sendToTarget();
                    } else {
                        User u = (User) adapterView.getAdapter().getItem(position);
                        int uid = u.getUid();
                        handler.obtainMessage(100001, uid, feed.getFeed_id(), u).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * 设置是ListView,还是detail listview
     *
     * @param isFeedList true : ListView, false : detail list view
     */
    public void setIsFeedList(boolean isFeedList) {
        // Read on the next set call to choose list or detail layout.
        this.isFeedList = isFeedList;
    }

    /**
     * 是否显示关注状态
     *
     * @param isShow	是
     */
    public void setShowFollowStatus(boolean isShow) {
        // Passed to hotFollowBarView on the next set call.
        showFollowStatus = isShow;
    }

    @Override
    public void setTag(int key, Object tag) {
        // Keyed tags are mirrored onto the child views so they can read the same keys.
        // hotFollowBarView and iconImageView are used unchecked.
        super.setTag(key, tag);
        hotFollowBarView.setTag(key, tag);
        iconImageView.setTag(key, tag);
        if (newFeedToolBarView != null)
            newFeedToolBarView.setTag(key, tag);
        if (feedToolBarView != null)
            feedToolBarView.setTag(key, tag);
        // For the position key the tag must be an Integer. Row 0 hides the gray bar, and every
        // later row shows it.
        if (key == R.id.position) {
            if ((int) tag == 0) {
                gray_bar.setVisibility(GONE);
            } else {
                gray_bar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Toggles playback of one video key, and makes this row's player the only registered one that
     * keeps playing.
     */
    class PlayClick implements OnClickListener {

        String key;

        public PlayClick(String key) {
            this.key = key;
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored while the player is still preparing.
            if (videoView.getMediaState() == VideoPlayTextureView.MediaState.PREPARE) {

            } else {
                // A tap during playback pauses, shows the overlay again and hides the spinner.
                if (videoView.getMediaPlayer().isPlaying()) {
                    playImg.setVisibility(View.VISIBLE);
                    videoView.pause();
                    progressBar.setVisibility(GONE);
                } else {
                    playImg.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    // just in FeedDetailListActivity
                    if (getContext() instanceof FeedDetailListActivity) {
                        // In the detail screen the key gets a detail suffix, so a list player and
                        // a detail player of the same video are stored separately. Either way this
                        // view replaces any entry under its key, and stopAllExcept stops the other
                        // registered players.
                        if (!ExtraUtil.videos.containsKey(key + "detail")) {
                            ExtraUtil.videos.put(key + "detail", videoView);
                        } else {
                            ExtraUtil.videos.remove(key + "detail");
                            ExtraUtil.videos.put(key + "detail", videoView);
                        }
                        ExtraUtil.stopAllExcept(key + "detail");
                    } else {
                        if (!ExtraUtil.videos.containsKey(key)) {
                            ExtraUtil.videos.put(key, videoView);
                        } else {
                            ExtraUtil.videos.remove(key);
                            ExtraUtil.videos.put(key, videoView);
                        }
                        ExtraUtil.stopAllExcept(key);
                    }


                    // Gives the player the overlay view to manage.
                    videoView.playImg = playImg;
                    // A paused player resumes directly. Otherwise the stream is prepared
                    // asynchronously without looping, and the spinner stays visible until
                    // OnPrepareListener hides it and starts playback.
                    if (videoView.getMediaState() == VideoPlayTextureView.MediaState.PAUSE) {
                        videoView.play();
                        progressBar.setVisibility(GONE);
                    } else {
                        videoView.setLooping(false);
                        videoView.prepareAsync("http://video.example/" + key);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }


}
