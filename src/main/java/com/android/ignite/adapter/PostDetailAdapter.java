/*
 * Fills a list that shows one post followed by its comments: an item whose viewType is 1 is drawn
 * as the post body from the adapter's feed field, and any other item is drawn as a comment row
 * from the item itself. On each bind the body row rebuilds its child views. It adds composed text,
 * image and video blocks, or plain text with images and a video, then shops, courses and tags, and
 * fills the like-user grid through bindFollowUsers. Many taps are not handled here but sent as
 * Messages to the Handler given to the constructor, whose owner acts on the what code; profile,
 * tag, image and link taps start activities directly. setFeed has to be called before the body row
 * shows anything, and a successful follow or unfollow request updates both the follow icon and
 * feed.user.follow_status.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.CommentListResponseEntity;
import com.android.ignite.model.entity.CourseListEntity;
import com.android.ignite.model.entity.PostListResponseEntity;
import com.android.ignite.model.entity.ShopQueryResponseEntity;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.TagDetailActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.feed.FollowUsersAdapter;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.activity.profile.WebViewActivity;
import com.android.ignite.ui.customView.LabelLayout;
import com.android.ignite.ui.customView.NoScrollGridView;
import com.android.ignite.ui.customView.VideoPlayTextureView;
import com.android.ignite.ui.view.feed.HotCommentTextView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ExtraUtil;
import com.android.ignite.utils.ViewFinder;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * context, list and inflater are not declared here, so they come from BaseListAdapter; list holds
 * CommentEntity items, and getView casts every position to that type.
 */
public class PostDetailAdapter extends BaseListAdapter {
	/**
	 * Compared with each comment's uid to decide whether authorTv shows; until setCurrentUserId is
	 * called it is empty, so only a comment with an empty uid would match.
	 */
	private String currentUserId="";
	/**
	 * Pattern the course time strings are expected to follow; formatDate and formatTime both parse
	 * with this one instance and then reformat with their own patterns.
	 */
	final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Source for the body row; while it is null the body row is inflated but nothing in it is
	 * bound.
	 */
	PostListResponseEntity.FeedEntity feed;
	/**
	 * Computed once in the constructor: contentWidth is the screen width less 30dp and sizes every
	 * image block, and shopImageSize is the square size requested for shop covers.
	 */
	private int contentWidth, screenWidth, shopImageSize;
	/**
	 * Receives the Messages built by the reply, vote, comment, shop and course listeners; what
	 * each what code triggers is decided by the handler's owner.
	 */
	Handler handler;
	EditText commentInput;
	/**
	 * Seek position in milliseconds, shared by every video block this adapter binds; whichever
	 * seek bar changed last wins, and binding a video block resets it to 0.
	 */
	int videoPosition = 0;
	/**
	 * Both are captured from the body row on every bind so that the public bindFollowUsers can
	 * refresh the grid later; before the body row is first bound they are null.
	 */
	NoScrollGridView followGridView;
	View likeGroupView;
	/**
	 * Given to each HotCommentTextView in comment rows so link taps inside comment text come back
	 * here as Messages and are routed through LinkSpan.
	 */
	Handler linkHandler = new FollowJumpHandler();
	boolean hasLoaded = false;
	
	/**
	 * Example: a 1080px wide screen at density 3 gives contentWidth 1080 - 90 = 990 and
	 * shopImageSize 300.
	 */
	public PostDetailAdapter(Context context, ArrayList<?> list,Handler handler,EditText commentInput) {
		super(context, list);
		this.handler=handler;
		this.commentInput=commentInput;
		screenWidth = DensityUtils.getScreenWidth(context);
		contentWidth = screenWidth - DensityUtils.dpToPx(context, 30);
		shopImageSize = DensityUtils.dpToPx(context, 100);
	}

	/**
	 * 评论内容中链接的跳转处理
	 */
	private class FollowJumpHandler extends Handler {
		/**
		 * Only String payloads are acted on; the string is treated as a link URL and dispatched
		 * exactly as a tapped LinkSpan would be.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof String) {
				// A throwaway LinkSpan is used just for its routing logic; passing null as the
				// widget works because LinkSpan.onClick never reads it.
				new LinkSpan((String) msg.obj).onClick(null);
			}
		}
	}

	/**
	 * 点赞用户列表点击监听器
	 */
	private class LikeUserItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * List the grid positions are resolved against; it is the full converted list, not the
		 * trimmed one the grid adapter displays.
		 */
		ArrayList<User> followUserList;

		public LikeUserItemClickListener(ArrayList<User> followUserList) {
			this.followUserList = followUserList;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions at or beyond the full list are ignored; for example, with exactly seven
			// likers and fav_count above 7 the count cell sits at position 7 and does nothing.
			if (position < followUserList.size()) {
				Intent intent = new Intent(context, FollowProfileActivity.class);
				intent.putExtra("U_ID", followUserList.get(position).getUid());
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 返回课程格式化后的日期
	 * 
	 * @param dateString
	 * @return
	 */
	private String formatDate(String dateString) {
		// Turns a full date-time string into month and day only; if parsing throws ParseException
		// the stack trace is printed and an empty string comes back, so the caller still builds
		// its text. A null input is not caught here, because parse rejects null with a
		// NullPointerException.
		String dateStr = "";
		try {
			Date date = dateFormat.parse(dateString);
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			dateStr = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * 返回课程格式化后的时间
	 * 
	 * @param dateString
	 * @return
	 */
	private String formatTime(String dateString) {
		// Same parsing as formatDate but keeps only hours and minutes, so an input whose time part
		// is 09:30:00 gives "09:30"; a ParseException yields an empty string.
		String dateStr = "";
		try {
			Date date = dateFormat.parse(dateString);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			dateStr = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * 关注监听器～body
	 */
	private class FollowButtonClickListener implements View.OnClickListener {
		/**
		 * Status captured when the body row was bound; the follow callbacks change
		 * feed.user.follow_status but not this copy, so the next tap uses the old value until
		 * getView binds the row again.
		 */
		int followStatus;
		ImageView imageView;

		public FollowButtonClickListener(int followStatus, ImageView imageView) {
			this.followStatus = followStatus;
			this.imageView = imageView;
		}

		public void onClick(View v) {
			// Status 1 is treated as already followed, so a tap asks for confirmation before
			// unfollowing; any other status sends a follow request straight away.
			if (followStatus == 1) {
				confirmUnfollow(imageView);
			} else {
				followUser(imageView);
			}
		}
	}

	/**
	 * 设置帖子内容
	 * 
	 * @param feedBo
	 */
	public void setFeed(PostListResponseEntity.FeedEntity feedBo) {
		// Replaces the post shown by the body row and asks the list to redraw, which runs getView
		// again for visible rows.
		this.feed = feedBo;
		notifyDataSetChanged();
	}

	/**
	 * Does not trigger a redraw, so rows already on screen keep their author label until they are
	 * bound again.
	 */
	public void setCurrentUserId(String uid){
		this.currentUserId=uid;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts are recycled separately, the post body and the comment row, so a convertView
		// handed to getView always has the layout that matches its type.
		return 2; 
	}

	@Override
	public int getItemViewType(int position) {
		// ListView needs a type in the range 0 to getViewTypeCount() - 1, so viewType is expected
		// to be 0 or 1; 1 selects the body layout.
		CommentListResponseEntity.CommentEntity comment = (CommentListResponseEntity.CommentEntity) list.get(position);
		return comment.viewType;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// For the body row this item only supplies the payload of its click messages; the visible
		// content comes from the feed field instead.
		final CommentListResponseEntity.CommentEntity temp = (CommentListResponseEntity.CommentEntity) list
				.get(position);
		
		int type = getItemViewType(position);
	
		if (type == 1) {
			if (view == null) {
				// Inflated without a parent, so the root's own layout attributes are not applied;
				// a recycled view is reused as is, which is why every container below is cleared
				// before it is filled.
				view = inflater.inflate(R.layout.adapter_post_detail_content, null);
			}
			CircularImageView photoImg = (CircularImageView) ViewFinder.findViewCached(
					view, R.id.photoImg);
			TextView nameTv = (TextView) ViewFinder.findViewCached(view,
					R.id.nameTv);
			TextView timeTv = (TextView) ViewFinder.findViewCached(view,
					R.id.timeTv);
			TextView titleTv = (TextView) ViewFinder.findViewCached(
					view, R.id.titleTv);
			TextView contentTv = (TextView) ViewFinder.findViewCached(
					view, R.id.contentTv);
			LinearLayout picLayout = (LinearLayout) ViewFinder
					.findViewCached(view, R.id.picLayout);
			LinearLayout videoLayout = (LinearLayout) ViewFinder
					.findViewCached(view, R.id.videoLayout);
			LinearLayout composedLayout = (LinearLayout) ViewFinder
					.findViewCached(view, R.id.composedLayout);
			LinearLayout shopLayout = (LinearLayout) ViewFinder
					.findViewCached(view, R.id.shopLayout);
			LinearLayout courseLayout = (LinearLayout) ViewFinder
					.findViewCached(view, R.id.courseLayout);

			ImageView careImg = (ImageView) ViewFinder.findViewCached(
					view, R.id.careImg);// 添加关注图标
			View tagLayout = ViewFinder.findViewCached(view,
					R.id.tagLayout);
			LabelLayout labelLayout = (LabelLayout) ViewFinder
					.findViewCached(view, R.id.labelView);
			// Hidden up front and shown again further down only when the post has tags, so a
			// recycled view never keeps an old tag row.
			tagLayout.setVisibility(View.GONE);

			// Reassigned on every bind because a recycled body view may be a different instance
			// than last time.
			followGridView = (NoScrollGridView) ViewFinder.findViewCached(
					view, R.id.grid_view);
			likeGroupView = ViewFinder.findViewCached(view,
					R.id.like_group_view);

			if (feed != null) {
				// The session user id is turned into a String before comparing, so the post's uid
				// must match its decimal text exactly; on the user's own post the follow icon is
				// hidden.
				if (feed.uid.equals(UserSession.getUserId() + "")) {
					careImg.setVisibility(View.GONE);
				} else {
					careImg.setVisibility(View.VISIBLE);
					int followStatus = feed.user.follow_status;
					// 1 shows the followed icon, 3 a second round follow icon, and every other
					// value, including the 4 set after an unfollow, the add icon.
					if (followStatus == 1) {
						careImg.setImageResource(R.drawable.followed_round);
					} else if (followStatus == 3) {
						careImg.setImageResource(R.drawable.round_follow);
					} else {
						careImg.setImageResource(R.drawable.add_round_follow);
					}
					careImg.setOnClickListener(new FollowButtonClickListener(
							followStatus, careImg));
				}
				// false keeps bindFollowUsers from calling notifyDataSetChanged, which inside
				// getView would ask the list to bind its rows again while it is still binding
				// them.
				bindFollowUsers(false);
				View authImg = ViewFinder.findViewCached(view,
						R.id.authImg);
				// Coach takes priority: a user flagged as both coach and expert gets only the
				// coach badge.
				if (feed.user.is_coach == 1) {
					authImg.setVisibility(View.VISIBLE);
					authImg.setBackgroundResource(R.drawable.icon_auth_coach);
				} else if (feed.user.is_expert == 1) {
					authImg.setVisibility(View.VISIBLE);
					authImg.setBackgroundResource(R.drawable.daren);
				} else {
					authImg.setVisibility(View.GONE);
				}
				nameTv.setText(feed.user.nickname);
				// created_time is passed to DateUtil.getDiff as it is; the row shows whatever
				// relative text that returns.
				timeTv.setText(DateUtil.getDiff(feed.created_time));
				if (TextUtils.isEmpty(feed.content.title)) {
					titleTv.setVisibility(View.GONE);
				} else {
					titleTv.setVisibility(View.VISIBLE);
					titleTv.setText(feed.content.title);
				}

				String imgUrl = feed.user.avatar;
				if (TextUtils.isEmpty(imgUrl)) {
					photoImg.setImageResource(R.drawable.default_portrait);
				} else {
					// Requests a 40dp square avatar; the default portrait is shown while loading
					// and when loading fails, as well as when there is no avatar key.
					int picSize = DensityUtils.dpToPx(context, 40);
					String url = ApiUrls.getImageUrl(imgUrl, picSize,
							picSize);
					MyPicasso.getInstance(context.getApplicationContext())
							.load(url)
							.placeholder(R.drawable.default_portrait)
							.error(R.drawable.default_portrait)
							.into(photoImg);
				}

				// minLayout is the shorter screen side from Config and drives all video sizing
				// below; maxLayout is computed the same way and only takes part in the zero
				// checks.
				int sh = Config.getScreenHeight();
				int sw = Config.getScreenWidth();
				int minLayout = Math.min(sh, sw);
				int maxLayout = Math.min(sh, sw);
				
				// The composed layout is used only when text_composed has two or more entries; a
				// null, empty or single-entry list falls through to the plain text path.
				if (feed.content.text_composed != null && feed.content.text_composed.size() != 1&& feed.content.text_composed.size() != 0) {
					videoLayout.setVisibility(View.GONE);
					picLayout.setVisibility(View.GONE);
					contentTv.setVisibility(View.GONE);
					
					composedLayout.setVisibility(View.VISIBLE);
					// Children from an earlier bind of a recycled view are removed first,
					// otherwise blocks would pile up each time the row is redrawn.
					composedLayout.removeAllViews();
				
					for (int i = 0; i < feed.content.text_composed.size(); i++) {
						PostListResponseEntity.TextComposedEntity composed = feed.content.text_composed.get(i);

						if("text".equals(composed.format)){
							TextView textView = new TextView(context);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.bottomMargin = DensityUtils.dpToPx(
									context, 10);
							// The size comes from spToPx(45) and is applied in raw pixels, so it
							// already includes the user's font scale.
							textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(context, 45));
							textView.setTextColor(context.getResources().getColor(
									R.color.darkgray));
							textView.setLayoutParams(params);
							// 设置数据
							if (composed.data.text.contains("<")) {
								// Any '<' in the text is taken as a sign of HTML; text without one
								// is set verbatim and gets no clickable links.
								textView.setText(Html.fromHtml(composed.data.text));
								textView.setMovementMethod(LinkMovementMethod
										.getInstance());
								CharSequence text = textView.getText();
								if (text instanceof Spannable) {
									int end = text.length();
									// After fromHtml, anchors are URLSpans whose default click
									// would open the URL directly; the loop below replaces them
									// with LinkSpans over the same ranges so taps go through this
									// adapter's routing.
									Spannable sp = (Spannable) textView.getText();
									URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
									SpannableStringBuilder style = new SpannableStringBuilder(text);
									// clearSpans removes every span from the copy, not only links,
									// so bold, italic and other markup from the HTML is dropped
									// and only the re-added LinkSpans remain.
									style.clearSpans();
									for (URLSpan url : urls) {
										LinkSpan myURLSpan = new LinkSpan(
												url.getURL());
										style.setSpan(myURLSpan, sp.getSpanStart(url),
												sp.getSpanEnd(url),
												Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
									}
									textView.setText(style);
								}
							} else {
								textView.setText(composed.data.text);
							}
							composedLayout.addView(textView);
						}
						
						if("image".equals(composed.format)){
							// Aspect ratio sets the on-screen height. Example: a 1085x723 image
							// gives scale about 1.5007, so with contentWidth 990 the view is 990
							// wide and (int)(990 / 1.5007) = 659 high.
							float scale = (float) composed.data.width
									/ (float) composed.data.height;
							int imgHeight = (int) (contentWidth / scale);
							// A missing width or height would make the ratio 0, NaN or infinite,
							// so the block falls back to a square contentWidth on each side.
							if (composed.data.width == 0 || composed.data.height == 0) {
								scale = 1;
								imgHeight = contentWidth;
							}
							int level = 10;
							int width;
							int height;
							// The requested thumbnail width is rounded down to a multiple of 10
							// and its height recomputed from the ratio: for 1085x723 that is 1080
							// and (int)(1080 / 1.5007) = 719. Widths already divisible by 10 keep
							// both original sizes.
							if (composed.data.width % level != 0) {
								width = composed.data.width - composed.data.width
										% level;
								height = (int) (width / scale);
							} else {
								width = composed.data.width;
								height = composed.data.height;
							}
							
							ImageView imageView = new ImageView(context);
							// The view size, contentWidth by imgHeight, is set independently of
							// the thumbnail size; the whitegray background shows until the image
							// arrives.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									contentWidth, imgHeight);
							params.bottomMargin = DensityUtils.dpToPx(
									context, 8);
							imageView.setLayoutParams(params);
							imageView.setBackgroundColor(IgniteApplication
									.getAppResources().getColor(
											R.color.whitegray));
							composedLayout.addView(imageView);

							String keyUrl = ApiUrls.getThumbnailUrl(
									composed.data.key, width, height);
							MyPicasso.getInstance(context)
									.load(keyUrl).into(imageView);
							// Tapping opens the image at its original size in WebViewActivity; see
							// FeedImageClickListener.
							imageView
									.setOnClickListener(new FeedImageClickListener(
											composed));
						}
						
						if("video".equals(composed.format)){
							// Each composed video inflates its own player layout, so several
							// videos in one post each get separate controls and a separate texture
							// view.
							final View view1 = LayoutInflater.from(context).inflate(R.layout.post_video_layout, null);
							final View mediaLayout = view1.findViewById(R.id.mediaLayout);
							final TextView playTime = (TextView) view1.findViewById(R.id.playTimeTv);
							final SeekBar seekBar = (SeekBar) view1
									.findViewById(R.id.seekBar);
							final VideoPlayTextureView textureView = (VideoPlayTextureView) view1
									.findViewById(R.id.textureView);
							final View controllerLayout = view1
									.findViewById(R.id.controllerLayout);
							final TextView totalTime = (TextView) view1
									.findViewById(R.id.totalTimeTv);
							final ImageView controllerImg = (ImageView) view1
									.findViewById(R.id.controllerPlayImg);

							final ImageView icon = (ImageView) view1
									.findViewById(R.id.icon);
							final ImageView mediaPlay = (ImageView) view1
									.findViewById(R.id.playImg);
							final ProgressBar progressBar = (ProgressBar) view1
									.findViewById(R.id.progressBar);
							final FrameLayout iconFrameLayout = (FrameLayout) view1
									.findViewById(R.id.icon_framelayout);
							// The texture view is handed the whole post object, not only this
							// video entry.
							textureView.data = feed;
							mediaLayout.setBackgroundColor(Color.BLACK);
							icon.setVisibility(View.VISIBLE); // 显示封面图
							progressBar.setVisibility(View.GONE); // 进度条消失
							iconFrameLayout.setVisibility(View.GONE); // 进度条Layout消失
							mediaPlay.setVisibility(View.VISIBLE); // 显示播放按钮
							icon.setVisibility(View.VISIBLE);
							textureView.setVisibility(View.VISIBLE);
							controllerLayout.setVisibility(View.GONE);
							// Player starts in its idle look: cover and play button visible,
							// loading and controller hidden, time at zero and the seek bar
							// disabled.
							playTime.setText("00:00");
							seekBar.setEnabled(false);
							textureView.setControllView(controllerLayout);
							// Seek bar units are seconds: the maximum is the duration, listener
							// positions are multiplied by 1000 before seeking, and playback times
							// are divided by 1000 before setting progress.
							seekBar.setMax(composed.data.duration);
							totalTime.setText(DateUtil.getMinAndSecStr(composed.data.duration));
							
							//计算视频宽高
							int videoWidth, videoHeight;
							float scale = 0;
							RelativeLayout.LayoutParams textureLP = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
							videoWidth = composed.data.resolution.width;
							videoHeight = composed.data.resolution.height;
							// Width over height of the source video; the texture view keeps this
							// ratio inside a box based on the shorter screen side.
							scale = (float) videoWidth / (float) videoHeight;
							// Landscape sources fill minLayout in width. Example: 1920x1080 on a
							// 1080x1920 screen gives scale about 1.778, so 1080 wide and
							// (int)(1080 / 1.778) = 607 high. When the screen size reads 0 the
							// height is set to that same value instead of dividing.
							if(videoWidth > videoHeight){
								textureLP.width = minLayout;
								if(minLayout == 0 || maxLayout == 0){
									textureLP.height = minLayout;
								} else {
									textureLP.height = (int) ((float) (minLayout) / scale);
								}
							} else  {
								// Portrait or square sources fill minLayout in height. Example:
								// 720x1280 gives scale 0.5625, so 1080 high and (int)(1080 *
								// 0.5625) = 607 wide.
								textureLP.height = minLayout;
								if(minLayout == 0 || maxLayout == 0){
									textureLP.width = minLayout;
								} else {
									textureLP.width = (int) ((float) (minLayout) * scale);
								}
							}
							textureView.setLayoutParams(textureLP);
							
							ViewGroup.LayoutParams iconLP = iconFrameLayout.getLayoutParams(); 
							// The loading overlay takes the texture's height and the cover image
							// its full size, so the cover exactly covers the video area.
							iconLP.height = textureLP.height;
							iconFrameLayout.setLayoutParams(iconLP);
							
							ViewGroup.LayoutParams iconLP2 = icon.getLayoutParams();
							iconLP2.width = textureLP.width;
							iconLP2.height = textureLP.height;
							icon.setLayoutParams(iconLP2);  
							
							ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
							// The black backdrop is the shorter screen side minus 90dp wide and
							// the full shorter side high; at 1080px and density 3 that is 810 by
							// 1080.
							layoutParams.width = minLayout - DensityUtils.dpToPx(context, 90);
							layoutParams.height = Math.min(sh, sw);
							mediaLayout.setLayoutParams(layoutParams);

							composedLayout.addView(view1);

							// 设置视频封面资源
							if(composed.data.thumbs == null || composed.data.thumbs.size() == 0){
								// 通过视频宽高请求视频帧
								int frameWidth = textureLP.width;
								// Without a thumbnail key a frame is requested from the video
								// itself at the texture's size; either way Picasso requests are
								// tagged with the context.
								int frameHeight = textureLP.height;
								String url = ApiUrls.getVideoFrameUrl(composed.data.key, frameWidth, frameHeight);
								MyPicasso.getInstance(context)
										.load(url).placeholder(R.color.place_img_color)
										.error(R.color.place_img_color)
										.tag(context)
										.into(icon);
							}else {
								// The first thumbnail key is used and requested at the texture
								// view's computed size.
								String url = ApiUrls.getThumbnailUrl(composed.data.thumbs.get(0), textureLP.width, textureLP.height);
								MyPicasso.getInstance(context).load(url).placeholder(R.color.place_img_color)
								.error(R.color.place_img_color).tag(context).into(icon);
							}
							// A new video block starts its shared seek position at 0.
							videoPosition = 0;
							seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
									// Seeking happens only when the drag ends. Example: releasing
									// at progress 75 sets videoPosition to 75000 and seeks the
									// player there.
									videoPosition = seekBar.getProgress() * 1000;
									textureView.seekTo(videoPosition);
								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onProgressChanged(SeekBar seekBar, int progress,
										boolean fromUser) {
									// Runs for user drags and for progress set from onTimeUpdate,
									// so the elapsed label tracks playback as well as dragging.
									videoPosition = progress * 1000;
									playTime.setText(DateUtil.getMinAndSecStr(progress));
								}
							});
							
							// 设置视频地址
							textureView.setUri("http://v1.video.example/" + composed.data.key);
							// The player is given the seek bar, then reset to its initial state,
							// with the controller button showing the play icon.
							textureView.setSeekbar(seekBar);
							textureView.reset();
							controllerImg.setImageResource(R.drawable.video_controller_play);
							// 状态回调
							textureView.setMediaStateLitenser(new VideoStateListener(textureView,
									mediaPlay, icon, seekBar, controllerImg, progressBar, composed));
							// One listener serves both the big play button and the controller
							// button, so both toggle the same play and pause state.
							VideoPlayClickListener listener = new VideoPlayClickListener(
									composed.data.key,
									textureView,
									mediaPlay,
									progressBar
									);
							mediaPlay.setOnClickListener(listener); // 暂停时重新播放
							controllerImg.setOnClickListener(listener);
							
							// Tapping the black area only shows or hides the controller bar; it
							// does not start or stop playback.
							mediaLayout.setOnClickListener(new ControllerToggleListener(controllerLayout, textureView));
							
							//全局可见
							Rect rect = new Rect();
							// If the texture has no visible area on screen while its player is
							// playing, playback is paused during this bind.
							if (!textureView.getGlobalVisibleRect(rect)
									&& textureView.getMediaPlayer().isPlaying()) {
								textureView.pause();
							}
						}
					}
				} else {
					// Plain path: composed blocks are hidden and the text view shows content.text,
					// using the same HTML and link rewriting as the composed text blocks.
					composedLayout.setVisibility(View.GONE);
					contentTv.setVisibility(View.VISIBLE);
					if (feed.content.text.contains("<")) {
						// '<' again decides between HTML parsing and plain text; only the HTML
						// path gets clickable LinkSpans.
						contentTv.setText(Html.fromHtml(feed.content.text));
						contentTv.setMovementMethod(LinkMovementMethod.getInstance());  
						CharSequence text = contentTv.getText(); 
						if (text instanceof Spannable) {  
							int end = text.length();  
							Spannable sp = (Spannable) contentTv.getText();
							URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);  
							SpannableStringBuilder style = new SpannableStringBuilder(text);  
							// As in the composed path, every span is cleared before the LinkSpans
							// are re-added, so only links keep special behaviour.
							style.clearSpans();
							for (URLSpan url : urls) {
								LinkSpan myURLSpan = new LinkSpan(url.getURL());  
								style.setSpan(myURLSpan, sp.getSpanStart(url),  
										sp.getSpanEnd(url),  
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
							}  
							contentTv.setText(style);  
						}
					} else {
						contentTv.setText(feed.content.text);
					}
					
					// Each image gets a view contentWidth wide; see the composed image block for
					// how the height and requested thumbnail size are derived.
					if (feed.content.images != null&& feed.content.images.size() != 0) {
						picLayout.setVisibility(View.VISIBLE);
						picLayout.removeAllViews();
						for (int i = 0; i < feed.content.images.size();i++) {
							PostListResponseEntity.ImageEntity image = feed.content.images.get(i);
							// Example with the same numbers: a 1085x723 image on contentWidth 990
							// shows 990x659 and requests a 1080x719 thumbnail; zero dimensions
							// fall back to a square view.
							float scale = (float) image.width / (float) image.height;
							int imgHeight = (int) (contentWidth / scale);
							if (image.width == 0 || image.height == 0) {
								scale = 1;
								imgHeight = contentWidth;
							}
							int level = 10;
							int width;
							int height;
							if (image.width % level != 0) {
								width = image.width - image.width % level;
								height = (int) (width / scale);
							} else {
								width = image.width;
								height = image.height;
							}
							ImageView iv = new ImageView(context);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contentWidth, imgHeight);
							params.bottomMargin = DensityUtils.dpToPx(context, 10);
							iv.setLayoutParams(params);
							iv.setBackgroundColor(IgniteApplication.getAppResources().getColor(R.color.whitegray));
							picLayout.addView(iv);
							String imgUrl2 = ApiUrls.getThumbnailUrl(image.key, width, height);
							MyPicasso.getInstance(context).load(imgUrl2).into(iv);
							// Tapping opens the full-size image in WebViewActivity; see
							// PostImageClickListener.
							iv.setOnClickListener(new PostImageClickListener(image));
						}
					} else {
						picLayout.setVisibility(View.GONE);
					}
					if (feed.content.videos != null
							&& feed.content.videos.size() != 0) {
						// The post's video section uses a single inflated player layout; the loop
						// below configures that same view for the entries.
						View view1 = LayoutInflater.from(context).inflate(R.layout.post_video_layout, null);
						final View mediaLayout = view1.findViewById(R.id.mediaLayout);
						final TextView playTime = (TextView) view1.findViewById(R.id.playTimeTv);
						final SeekBar seekBar = (SeekBar) view1
								.findViewById(R.id.seekBar);
						final VideoPlayTextureView textureView = (VideoPlayTextureView) view1
								.findViewById(R.id.textureView);
						final View controllerLayout = view1
								.findViewById(R.id.controllerLayout);
						final TextView totalTime = (TextView) view1
								.findViewById(R.id.totalTimeTv);
						final ImageView controllerImg = (ImageView) view1
								.findViewById(R.id.controllerPlayImg);

						final ImageView icon = (ImageView) view1
								.findViewById(R.id.icon);
						final ImageView mediaPlay = (ImageView) view1
								.findViewById(R.id.playImg);
						final ProgressBar progressBar = (ProgressBar) view1
								.findViewById(R.id.progressBar);
						final FrameLayout iconFrameLayout = (FrameLayout) view1
								.findViewById(R.id.icon_framelayout);
						textureView.data = feed;
						// videoLayout is cleared so a recycled row does not keep an earlier
						// player; the new player is added only after the loop.
						videoLayout.setVisibility(View.VISIBLE);
						videoLayout.removeAllViews();
						mediaLayout.setBackgroundColor(Color.BLACK);
						icon.setVisibility(View.VISIBLE); // 显示封面图
						progressBar.setVisibility(View.GONE); // 进度条消失
						textureView.setVisibility(View.INVISIBLE);
						iconFrameLayout.setVisibility(View.GONE); // 进度条Layout消失
						mediaPlay.setVisibility(View.VISIBLE); // 显示播放按钮
						icon.setVisibility(View.VISIBLE);
						textureView.setVisibility(View.VISIBLE);
						controllerLayout.setVisibility(View.GONE);
						playTime.setText("00:00");
						seekBar.setEnabled(false);
						textureView.setControllView(controllerLayout);
						if (feed.content.videos.size() != 0) { 
							for (int i = 0; i < feed.content.videos.size(); i++) {
								Feed.VideoEntity vb = feed.content.videos.get(i);
								
								// Duration sets the seek bar maximum in seconds, matching the
								// x1000 seek and /1000 progress conversions.
								seekBar.setMax(vb.duration);
								totalTime.setText(DateUtil.getMinAndSecStr(vb.duration));
								//计算视频宽高
								int videoWidth, videoHeight;
								float scale = 0;
								RelativeLayout.LayoutParams textureLP = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
								videoWidth = vb.resolution.width;
								videoHeight = vb.resolution.height;
								scale = (float) videoWidth / (float) videoHeight;
								// Same sizing rule as composed videos: landscape fills minLayout
								// in width, portrait or square fills it in height, keeping the
								// source ratio.
								if(videoWidth > videoHeight){
									textureLP.width = minLayout;
									if(minLayout == 0 || maxLayout == 0){
										textureLP.height = minLayout;
									} else {
										textureLP.height = (int) ((float) (minLayout) / scale);
									}
								} else  {
									textureLP.height = minLayout;
									if(minLayout == 0 || maxLayout == 0){
										textureLP.width = minLayout;
									} else {
										textureLP.width = (int) ((float) (minLayout) * scale);
									}
								}
								textureView.setLayoutParams(textureLP);
								
								ViewGroup.LayoutParams iconLP = iconFrameLayout.getLayoutParams(); 
								iconLP.height = textureLP.height;
								iconFrameLayout.setLayoutParams(iconLP);
								
								ViewGroup.LayoutParams iconLP2 = icon.getLayoutParams();
								iconLP2.width = textureLP.width;
								iconLP2.height = textureLP.height;
								icon.setLayoutParams(iconLP2);  
								
								ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
								layoutParams.width = minLayout - DensityUtils.dpToPx(context, 90);
								layoutParams.height = Math.min(sh, sw);
								mediaLayout.setLayoutParams(layoutParams);

								// 设置视频封面资源
								if(vb.thumbs != null && vb.thumbs.size() != 0){
									// The first thumbnail key is preferred; without one a frame is
									// requested from the video at the texture's size.
									String url = ApiUrls.getThumbnailUrl(vb.thumbs.get(0), textureLP.width, textureLP.height);
									MyPicasso.getInstance(context).load(url).placeholder(R.color.place_img_color)
									.error(R.color.place_img_color).tag(context).into(icon);
								} else {
									// 通过视频宽高请求视频帧
									int frameWidth = textureLP.width;
									int frameHeight = textureLP.height;
									String url = ApiUrls.getVideoFrameUrl(vb.key, frameWidth, frameHeight);
									MyPicasso.getInstance(context)
											.load(url).placeholder(R.color.place_img_color)
											.error(R.color.place_img_color)
											.tag(context)
											.into(icon);
								}
								videoPosition = 0;
								// Dragging updates the elapsed label; releasing seeks to progress
								// x 1000 milliseconds.
								seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
									@Override
									public void onStopTrackingTouch(SeekBar seekBar) {
										videoPosition = seekBar.getProgress() * 1000;
										textureView.seekTo(videoPosition);
									}

									@Override
									public void onStartTrackingTouch(SeekBar seekBar) {
									}

									@Override
									public void onProgressChanged(SeekBar seekBar, int progress,
											boolean fromUser) {
										videoPosition = progress * 1000;
										playTime.setText(DateUtil.getMinAndSecStr(progress));
									}
								});
								
								// 设置视频地址
								textureView.setUri("http://v1.video.example/" + vb.key);
								// Seek bar attached, player reset, controller icon set to play,
								// then the state listener below keeps the icons in step with
								// playback.
								textureView.setSeekbar(seekBar);
								textureView.reset();
								controllerImg.setImageResource(R.drawable.video_controller_play);
								// 状态回调
								textureView.setMediaStateLitenser(new VideoStateListener2(textureView,
										mediaPlay, icon, seekBar, controllerImg, progressBar, vb));
								// The same listener drives the big play button and the controller
								// button.
								VideoPlayClickListener listener = new VideoPlayClickListener(
										vb.key,
										textureView,
										mediaPlay,
										progressBar
										);
								mediaPlay.setOnClickListener(listener); // 暂停时重新播放
								controllerImg.setOnClickListener(listener);
								
								mediaLayout.setOnClickListener(new ControllerToggleListener(controllerLayout, textureView));
							}
							
							//全局可见
							Rect rect = new Rect();
							// Pauses the player if it is playing while its texture has no visible
							// area on screen.
							if (!textureView.getGlobalVisibleRect(rect)
									&& textureView.getMediaPlayer().isPlaying()) {
								textureView.pause();
							}
							videoLayout.addView(view1);
						}
					} else {
						videoLayout.setVisibility(View.GONE);
					}
				}
				// One params object with a 10dp top margin is shared by every shop and course item
				// added below.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = DensityUtils.dpToPx(context, 10);
				// Shop items are rebuilt from scratch on each bind; the section is hidden when
				// there are no shops.
				if (feed.content.shops != null&& feed.content.shops.size() > 0) {
					shopLayout.setVisibility(View.VISIBLE);
					shopLayout.removeAllViews();
					ArrayList<ShopQueryResponseEntity.ShopEntity> shops = feed.content.shops;
					for (int i = 0; i < shops.size(); i++) {
						View itemView = inflater.inflate(
								R.layout.layout_post_shop_item, null);
						ImageView shopImg = (ImageView) ViewFinder
								.findViewCached(itemView, R.id.shopImg);
						ShopQueryResponseEntity.ShopEntity shop = shops.get(i);
						// Only the first shop image is used as the cover; a shop with no images
						// hides the cover view.
						if (shop.images != null && shop.images.size() > 0) {
							shopImg.setVisibility(View.VISIBLE);
							String shopImgUrl = shop.images.get(0);
							// The cover is requested as a square of shopImageSize pixels, 100dp.
							String url = ApiUrls.getCoverImageUrl(shopImgUrl,shopImageSize, shopImageSize);
							MyPicasso.getInstance(
									context.getApplicationContext()).load(url)
									.placeholder(R.color.place_img_color)
									.error(R.color.place_img_color)
									.into(shopImg);
						} else {
							shopImg.setVisibility(View.GONE);
						}
						TextView shopNameTv = (TextView) ViewFinder
								.findViewCached(itemView, R.id.shopNameTv);
						shopNameTv.setText(shop.shop_name);
						TextView addressTv = (TextView) ViewFinder
								.findViewCached(itemView, R.id.addressTv);
						addressTv.setText(shop.address);
						// A tap sends the shop to the handler rather than opening anything here.
						itemView.setOnClickListener(new ShopClickListener(shop));
						shopLayout.addView(itemView, i, params);
					}
				} else {
					shopLayout.setVisibility(View.GONE);
				}

				// Course items are built the same way as shops; a tap sends the course to the
				// handler.
				if (feed.content.classes != null&& feed.content.classes.size() > 0) {
					courseLayout.setVisibility(View.VISIBLE);
					courseLayout.removeAllViews();
					ArrayList<CourseListEntity.CourseEntity> shops = feed.content.classes;
					for (int i = 0; i < shops.size(); i++) {
						View itemView = inflater.inflate(R.layout.layout_post_course_item, null);
						TextView courseNameTv = (TextView) ViewFinder
								.findViewCached(itemView, R.id.courseNameTv);
						TextView addressTv = (TextView) ViewFinder
								.findViewCached(itemView, R.id.addressTv);
						TextView condimentsTv = (TextView) ViewFinder
								.findViewCached(itemView, R.id.timeTv);
						CourseListEntity.CourseEntity course = shops.get(i);
						courseNameTv.setText(course.name);
						addressTv.setText(course.shop_name);
						// Joins the start date, the start time and the end time; if a value cannot
						// be parsed its part is empty, leaving only the separators.
						condimentsTv.setText("上课时间：" + formatDate(course.time_from)
								+ "  " + formatTime(course.time_from) + "  -  "
								+ formatTime(course.time_to));
						itemView.setOnClickListener(new CourseClickListener(course));
						courseLayout.addView(itemView, i, params);
					}
				} else {
					courseLayout.setVisibility(View.GONE);
				} // 课程Layout

				// Tags are rebuilt in labelLayout and tagLayout shown only when the post has at
				// least one tag.
				if (feed.content.tags != null&& feed.content.tags.size() != 0) {
					tagLayout.setVisibility(View.VISIBLE);
					labelLayout.removeAllViews();
					// One margin object is shared by every tag: no left or top margin, 5dp on the
					// right and 10dp below.
					ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);	
					int m1 = DensityUtils.dpToPx(context, 5);
					margin.leftMargin=0;
					margin.rightMargin = m1;
					margin.topMargin=0;
					margin.bottomMargin=m1 * 2;
					for (int i = 0; i < feed.content.tags.size(); i++) {
						View tagView = inflater.inflate(R.layout.adapter_feed_tag,null);
						// The tag layout is reused in display mode: the add and delete icons are
						// hidden and only the name shows.
						tagView.findViewById(R.id.tagLayout).setVisibility(View.VISIBLE);
						tagView.findViewById(R.id.addTagImg).setVisibility(View.GONE);
						tagView.findViewById(R.id.deleteImg).setVisibility(View.GONE);
						TextView tagTv = (TextView) tagView.findViewById(R.id.tagNameTv);
						String name = feed.content.tags.get(i);
						tagTv.setText(name);
						// A tap opens TagDetailActivity for that tag name.
						tagView.setOnClickListener(new TagClickListener(name));
						labelLayout.addView(tagView,margin);
					}
				} else {
					tagLayout.setVisibility(View.GONE);
				}

				// Avatar and name open the author's profile; the post text's click and long click
				// both send the vote message, and a tap elsewhere on the row sends the reply
				// message.
				photoImg.setOnClickListener(new FollowAvatarClickListener());
				nameTv.setOnClickListener(new FollowUidClickListener());
				contentTv
						.setOnClickListener(new CommentVoteClickListener(temp));
				contentTv.setOnLongClickListener(new CommentVoteLongClickListener(temp));
				view.setOnClickListener(new CommentReplyClickListener(temp));
			}
		} else {
			// Any type other than 1 is drawn as a comment row from the item itself, with its own
			// recycled layout.
			if (view == null) {
				view = inflater
						.inflate(R.layout.adapter_post_detail_comment, null);
			}

			ImageView photoImg = (ImageView) ViewFinder.findViewCached(
					view, R.id.photoImg);
			TextView nameTv = (TextView) ViewFinder.findViewCached(view,
					R.id.nameTv);
			TextView timeTv = (TextView) ViewFinder.findViewCached(view,
					R.id.timeTv);
			HotCommentTextView contentTv = (HotCommentTextView) ViewFinder
					.findViewCached(view, R.id.contentTv);
			TextView authorTv = (TextView) ViewFinder.findViewCached(
					view, R.id.authorTv);
			View authImg = ViewFinder.findViewCached(view, R.id.authImg);
			// Coach again wins over expert when both flags are 1.
			if (temp.user.is_coach == 1) {
				authImg.setVisibility(View.VISIBLE);
				authImg.setBackgroundResource(R.drawable.icon_auth_coach);
			} else if (temp.user.is_expert == 1) {
				authImg.setVisibility(View.VISIBLE);
				authImg.setBackgroundResource(R.drawable.daren);
			} else {
				authImg.setVisibility(View.GONE);
			}
			// The author label shows only when the comment's uid equals the id last given to
			// setCurrentUserId.
			if(temp.uid.equals(currentUserId)){
				authorTv.setVisibility(View.VISIBLE);
			}else {
				authorTv.setVisibility(View.GONE);
			}
			nameTv.setText(temp.user.nickname);
			// An empty avatar key shows the default portrait; otherwise a 40dp square is loaded.
			String imgUrl = temp.user.avatar;
			if (TextUtils.isEmpty(imgUrl)) {
				photoImg.setImageResource(R.drawable.default_portrait);
			} else {
				int picSize = DensityUtils.dpToPx(context, 40);
				
				String url = ApiUrls.getImageUrl(imgUrl, picSize, picSize);
				MyPicasso.getInstance(context.getApplicationContext()).load(url)
				.placeholder(R.drawable.default_portrait)
				.error(R.drawable.default_portrait)
				.into(photoImg);
			}

			// A plain comment is shown as is; links inside it reach linkHandler.
			if (temp.content.reply_to == null) {
				contentTv.set(temp.content.text, linkHandler);
			} else {
				// A reply gets a leading link to the replied-to user built with the internal ran
				// scheme, so a tap opens that user's profile through LinkSpan. The uid and name
				// are HTML-escaped so characters such as '<' or '"' in a name cannot break the
				// anchor tag.
				contentTv.set("回复<a href=ran://jump?act=user&id="
						+ TextUtils.htmlEncode(String.valueOf(temp.content.reply_to.uid)) + ">"
						+ TextUtils.htmlEncode(String.valueOf(temp.content.reply_to.name)) + ":</a>"
						+ temp.content.text, linkHandler);
			}

			// Tapping the text opens the commenter's profile and long-pressing it sends the reply
			// message; tapping or long-pressing the rest of the row sends the comment action
			// message.
			contentTv.setOnClickListener(new CommentLoginGateClickListener(temp));
			contentTv.setOnLongClickListener(new CommentReplyLongClickListener(temp));
			view.setOnClickListener(new CommentActionClickListener(temp));
			view.setOnLongClickListener(new CommentActionLongClickListener(temp));
			// created_time_display is shown as it arrives, with no formatting here.
			timeTv.setText(temp.created_time_display);
			photoImg.setOnClickListener(new UserProfileClickListener(temp));
			nameTv.setOnClickListener(new UserNameClickListener(temp));
		}
		
		return view;
	}

	/**
	 * 绑定点赞用户列表
	 */
	public void bindFollowUsers() {
		// Public form for callers outside getView: rebinds the grid and then redraws the list.
		bindFollowUsers(true);
	}

	private void bindFollowUsers(boolean notify) {
		// Converts each newest_fav entry into a User for the grid adapter; this reads feed and
		// feed.content.newest_fav without null checks, so both must be set.
		ArrayList<User> wrapperUserList = new ArrayList<User>();
		ArrayList<PostListResponseEntity.UserEntity> userList = feed.content.newest_fav;
		int len = userList.size();
		for (int i = 0; i < len; i++) {
			User u = new User();
			u.setAvatar(userList.get(i).avatar);
			// Integer.parseInt throws NumberFormatException if a liker's uid is not a decimal
			// number.
			u.setUid(Integer.parseInt(userList.get(i).uid));
			u.setNickname(userList.get(i).nickname);
			u.is_coach = userList.get(i).is_coach;
			u.is_expert = userList.get(i).is_expert;
			wrapperUserList.add(u);
		}
		if (wrapperUserList != null && wrapperUserList.size() != 0) {
			// The like section is shown whenever at least one liker was converted and the grid has
			// been captured.
			if (followGridView != null)
				likeGroupView.setVisibility(View.VISIBLE);
			ArrayList<User> wrap = new ArrayList<User>();
			// At most the first seven likers go to the grid.
			int i = 0;
			for (User temp : wrapperUserList) {
				if (i++ < 7) {
					wrap.add(temp);
				} else {
					break;
				}
			}
			// When more than seven users liked the post, an extra User whose avatar field holds
			// the count is appended; for fav_count 12 the grid gets seven users plus a cell whose
			// avatar is "12".
			if (feed.fav_count > 7) {
				User u = new User();
				u.setAvatar("" + feed.fav_count);
				wrap.add(u);
			}
			if (wrapperUserList.size() == 0) {
				if (followGridView != null)
					likeGroupView.setVisibility(View.GONE);
			} else {
				if (followGridView != null)
					likeGroupView.setVisibility(View.VISIBLE);
			}
			// The grid adapter gets the trimmed list with the optional count cell, while the click
			// listener resolves positions against the full converted list.
			FollowUsersAdapter followUsersGridViewAdapter = new FollowUsersAdapter(
					wrap);
			if (followGridView != null) {
				followGridView.setAdapter(followUsersGridViewAdapter);
				followGridView.setOnItemClickListener(new LikeUserItemClickListener(
						wrapperUserList));
			}
		} else if (followGridView != null) {
			likeGroupView.setVisibility(View.GONE);
		}

		// Only the public overload passes true; getView passes false so binding the body row does
		// not schedule another redraw.
		if (notify) {
			notifyDataSetChanged();
		}
	}

	/**
	 * 创建关注
	 */
	void followUser(final ImageView imageView) {
		// Follows the post's author, sending feed.uid as target_id; the icon passed in is updated
		// by the callback when the request succeeds.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target_id", feed.uid);
		SignedHttpClient.requestPost("friendships/create", params,
				new FollowStatusCallback(imageView));
	}

	/**
	 * 关注响应
	 */
	private class FollowStatusCallback extends JsonResponseHandler {
		/**
		 * Holds the icon of the body row that started the request.
		 */
		ImageView imageView;

		public FollowStatusCallback(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onSuccess(String result) {
			// On success the followed icon is shown and the shared status becomes 1, so the next
			// bind offers unfollow instead of follow.
			imageView.setImageResource(R.drawable.followed_round);
			feed.user.follow_status = 1;
		}
	}

	/**
	 * 取消关注响应
	 */
	private class UnfollowCallback extends JsonResponseHandler {
		ImageView imageView;

		public UnfollowCallback(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onSuccess(String result) {
			// On success the add icon returns and the status becomes 4, which getView draws with
			// the add icon and treats as not followed.
			imageView.setImageResource(R.drawable.add_round_follow);
			feed.user.follow_status = 4;
		}
	}

	/**
	 * 取消关注弹框确认
	 */
	void confirmUnfollow(ImageView imageView) {
		// Unfollowing needs confirmation: yes runs ImageDialogListener, which sends the request,
		// and no only closes the dialog.
		new CustomAlertDialog(context,
				CustomAlertDialog.DialogStyle.ALERT)
				.setMessage(context.getString(R.string.destroy_follow_confirm))
				.setCustomTitle(context.getString(R.string.alert_title))
				.setPositiveButton(context.getString(R.string.yes),
						new ImageDialogListener(imageView))
				.setNegativeButton(context.getString(R.string.no),
						new DismissDialogListener()).show();
	}

	/**
	 * 确认取消关注
	 */
	private class ImageDialogListener implements DialogInterface.OnClickListener {
		ImageView imageView;

		public ImageDialogListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The request is sent before the dialog closes; the icon changes only when the
			// response arrives.
			unfollowUser(imageView);
			dialog.dismiss();
		}
	}

	/**
	 * 关闭弹框
	 */
	private class DismissDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * 取消关注
	 */
	void unfollowUser(ImageView imageView) {
		// Sends the unfollow request for the post's author with the same target_id parameter as
		// following.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target_id", feed.uid);
		SignedHttpClient.requestPost("friendships/destory", params,
				new UnfollowCallback(imageView));
	}

	/**
	 * 跳转发帖人资料～body
	 */
	private class FollowAvatarClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(context,FollowProfileActivity.class);
			// Integer.parseInt throws NumberFormatException if the post's uid is not numeric.
			intent.putExtra("U_ID", Integer.parseInt(feed.uid));
			context.startActivity(intent);
		}
	}

	/**
	 * Same action as the avatar listener, attached to the author's name.
	 */
	private class FollowUidClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(context,FollowProfileActivity.class);
			intent.putExtra("U_ID", Integer.parseInt(feed.uid));
			context.startActivity(intent);
		}
	}

	/**
	 * 回复快捷键～body
	 */
	private class CommentReplyClickListener implements View.OnClickListener {
		/**
		 * Sends the tapped body item to the handler under SHOW_CORRECTION; the handler decides
		 * what happens next.
		 */
		CommentListResponseEntity.CommentEntity entity;
		public CommentReplyClickListener(CommentListResponseEntity.CommentEntity entity) {
			this.entity=entity;
		}
		@Override
		public void onClick(View v) {
			Message message = new Message();
			message.what = Config.SHOW_CORRECTION;
			message.obj = entity;
			handler.sendMessage(message);
		}
	}
	/**
	 * 点赞快捷键～body
	 */
	private class CommentVoteClickListener implements View.OnClickListener {
		/**
		 * Sends the body item under VOTE_FEED_CONTENT when the post text is tapped.
		 */
		CommentListResponseEntity.CommentEntity entity;
		public CommentVoteClickListener(CommentListResponseEntity.CommentEntity entity) {
			this.entity=entity;
		}
		@Override
		public void onClick(View v) {
			Message message = new Message();
			message.what = Config.VOTE_FEED_CONTENT;
			message.obj = entity;
			handler.sendMessage(message);
		}
	}
	/**
	 * 点赞快捷键～body
	 */
	private class CommentVoteLongClickListener implements View.OnLongClickListener {
		/**
		 * Same vote message for a long press; returning true consumes the event so no click
		 * follows it.
		 */
		CommentListResponseEntity.CommentEntity entity;
		public CommentVoteLongClickListener(CommentListResponseEntity.CommentEntity entity) {
			this.entity=entity;
		}
		@Override
		public boolean onLongClick(View v) {
			Message message = new Message();
			message.what = Config.VOTE_FEED_CONTENT;
			message.obj = entity;
			handler.sendMessage(message);
			return true;
		}
	}

	/**
	 * 回复快捷键～comment
	 */
	private class CommentReplyLongClickListener implements View.OnLongClickListener {
		/**
		 * Long-pressing a comment's text sends that comment under SHOW_CORRECTION and consumes the
		 * press.
		 */
		CommentListResponseEntity.CommentEntity entity;
		public CommentReplyLongClickListener(CommentListResponseEntity.CommentEntity entity) {
			this.entity=entity;
		}
		@Override
		public boolean onLongClick(View v) {
			Message message = new Message();
			message.what = Config.SHOW_CORRECTION;
			message.obj = entity;
			handler.sendMessage(message);
			return true;
		}
	}

	/**
	 * 跳转资料～comment
	 */
	private class CommentLoginGateClickListener implements View.OnClickListener {
		/**
		 * Despite the name, a tap on a comment's text opens the commenter's profile; the uid must
		 * be numeric for parseInt.
		 */
		CommentListResponseEntity.CommentEntity entity;
		public CommentLoginGateClickListener(CommentListResponseEntity.CommentEntity entity) {
			this.entity=entity;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, FollowProfileActivity.class);
			intent.putExtra("U_ID", Integer.parseInt(entity.uid));
			context.startActivity(intent);
		}
	}
	/**
	 * 删除快捷键 comment
	 */
	private class CommentActionLongClickListener implements View.OnLongClickListener {
		/**
		 * Long-pressing a comment row sends the comment under SHOW_COMMENT_COMMION and consumes
		 * the press.
		 */
		CommentListResponseEntity.CommentEntity entity;
		public CommentActionLongClickListener(CommentListResponseEntity.CommentEntity entity) {
			this.entity=entity;
		}
		@Override
		public boolean onLongClick(View v) {
			Message message = new Message();
			message.what = Config.SHOW_COMMENT_COMMION;
			message.obj = entity;
			handler.sendMessage(message);
			return true;
		}
	}
	/**
	 * 删除快捷键 comment
	 */
	private class CommentActionClickListener implements View.OnClickListener {
		/**
		 * A plain tap on a comment row sends the same SHOW_COMMENT_COMMION message as the long
		 * press.
		 */
		CommentListResponseEntity.CommentEntity entity;
		public CommentActionClickListener(CommentListResponseEntity.CommentEntity entity) {
			this.entity=entity;
		}

		@Override
		public void onClick(View v) {
			Message message = new Message();
			message.what = Config.SHOW_COMMENT_COMMION;
			message.obj = entity;
			handler.sendMessage(message);
		}
	}

	/**
	 * Opens the commenter's profile from the avatar; the uid is parsed as an int for the U_ID
	 * extra.
	 */
	private class UserProfileClickListener implements View.OnClickListener {
		CommentListResponseEntity.CommentEntity entity;
		public UserProfileClickListener(CommentListResponseEntity.CommentEntity entity) {
			this.entity=entity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, FollowProfileActivity.class);
			intent.putExtra("U_ID", Integer.parseInt(entity.uid));
			context.startActivity(intent);
		}
	}
	/**
	 * Same profile jump, attached to the commenter's name.
	 */
	private class UserNameClickListener implements View.OnClickListener {
		CommentListResponseEntity.CommentEntity entity;
		public UserNameClickListener(CommentListResponseEntity.CommentEntity entity) {
			this.entity=entity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, FollowProfileActivity.class);
			intent.putExtra("U_ID", Integer.parseInt(entity.uid));
			context.startActivity(intent);
		}
	}

	/**
	 * 门店点击事件
	 */
	private class ShopClickListener implements View.OnClickListener {
		/**
		 * Sends the tapped shop to the handler under SHOW_SHOP_DETAIL.
		 */
		ShopQueryResponseEntity.ShopEntity shop;
		public ShopClickListener(ShopQueryResponseEntity.ShopEntity shop) {
			this.shop = shop;
		}

		@Override
		public void onClick(View v) {
			Message message = new Message();
			message.what = Config.SHOW_SHOP_DETAIL;
			message.obj = shop;
			handler.sendMessage(message);
		}
	}

	/**
	 * 课程点击事件
	 */
	private class CourseClickListener implements View.OnClickListener {
		/**
		 * Sends the tapped course to the handler under SHOW_COURSE_DETAIL.
		 */
		CourseListEntity.CourseEntity course;
		public CourseClickListener(CourseListEntity.CourseEntity course) {
			this.course = course;
		}

		@Override
		public void onClick(View v) {
			Message message = new Message();
			message.what = Config.SHOW_COURSE_DETAIL;
			message.obj = course;
			handler.sendMessage(message);
		}
	}

	/**
	 * 标签点击事件
	 */
	private class TagClickListener implements View.OnClickListener {
		/**
		 * Opens the tag detail screen titled with the tag's name.
		 */
		String name;
		public TagClickListener(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, TagDetailActivity.class);
			intent.putExtra(TagDetailActivity.TITLE, name);
			context.startActivity(intent);
		}
	}

	/**
	 * 视频播放按钮点击事件
	 */
	class VideoPlayClickListener implements View.OnClickListener{
		/**
		 * Toggles playback for one player; the key forms the stream URL and, with a "detail"
		 * suffix, the entry in ExtraUtil.videos.
		 */
		String videoKey;
		VideoPlayTextureView videoView;
		View playIcon,loadingView;
		public VideoPlayClickListener(String videoKey, VideoPlayTextureView videoView, View playIcon, View loadingView){
			this.videoKey = videoKey;
			this.videoView = videoView;
			this.playIcon = playIcon;
			this.loadingView = loadingView;
		}
		
		@Override
		public void onClick(View v) {
			// Taps are ignored while the player is still preparing, so a second tap cannot start
			// another prepare.
			if(videoView.getMediaState() == VideoPlayTextureView.MediaState.PREPARE){
				return;
			}
			// A playing video is paused and the play button shown again.
			if (videoView.getMediaPlayer().isPlaying()) {
				playIcon.setVisibility(View.VISIBLE);
				videoView.pause();
				loadingView.setVisibility(View.GONE);
			} else{
				playIcon.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				// The texture view is stored under the suffixed key, replacing any earlier view
				// for the same video, and stopAllExcept is then called with that key so other
				// registered players are stopped.
				if (!ExtraUtil.videos.containsKey(videoKey+"detail")) {
					ExtraUtil.videos.put(videoKey+"detail", videoView);
				} else {
					ExtraUtil.videos.remove(videoKey+"detail");
					ExtraUtil.videos.put(videoKey+"detail", videoView);
				}
				ExtraUtil.stopAllExcept(videoKey+"detail");
				// The player gets the play icon it belongs with before playback starts.
				videoView.playImg = playIcon;
				// A paused player resumes where it stopped; any other state starts an asynchronous
				// prepare from the stream URL with looping off and shows the loading view.
				if(videoView.getMediaState() == VideoPlayTextureView.MediaState.PAUSE){
					videoView.play();
					loadingView.setVisibility((View.GONE));
				}else {
					videoView.setLooping(false); // 设置重复播放默认false
					videoView.prepareAsync("http://v1.video.example/" + videoKey);
					loadingView.setVisibility((View.VISIBLE));
				}
			}
		}
	}	
	
	/**
	 * 点击Layout中的文本
	 * 
	 */
	class LinkSpan extends ClickableSpan {
		/**
		 * Target of a link; either the app's internal ran scheme or an ordinary web address.
		 */
		private String url;

		LinkSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			if (url.startsWith("ran")) {
				Intent intent = new Intent();
				int index = url.lastIndexOf("=");
				String appendInfo = url.substring(index + 1, url.length());
				// act values are checked in this order: tag, user, feed, clan_feed. Tags pass the
				// text as a title; the other three parse it with Integer.parseInt, which throws on
				// non-numeric text.
				if (url.contains("act=tag")) {
					intent.setClass(context, TagDetailActivity.class);
					intent.putExtra(TagDetailActivity.TITLE, appendInfo);
				} else if (url.contains("act=user")) {
					intent.setClass(context, FollowProfileActivity.class);
					intent.putExtra("U_ID", Integer.parseInt(appendInfo));
				} else if (url.contains("act=feed")) {
					intent.setClass(context, FeedDetailListActivity.class);
					intent.putExtra("FEED_ID", Integer.parseInt(appendInfo));
				} else if (url.contains("act=clan_feed")) {
					intent.setClass(context, PostDetailActivity.class);
					intent.putExtra("ID", Integer.parseInt(appendInfo));
				}
				context.startActivity(intent);
			} else {
				// Any other URL opens in WebViewActivity, which is asked to load the page's own
				// title.
				Intent intent = new Intent(context,WebViewActivity.class);
				intent.putExtra("TITLE", "  ");
				intent.putExtra("URL", url);
				intent.putExtra("LOAD_WEB_TITLE", true);
				context.startActivity(intent);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Links are drawn in the colour #507daf without an underline, instead of the default
			// link style.
			super.updateDrawState(ds);
			ds.setColor(Color.parseColor("#507daf"));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * 图文混排视频状态监听器
	 */
	class VideoStateListener implements VideoPlayTextureView.MediaStateLitenser{
		/**
		 * Keeps a composed video's icons, seek bar and loading view in step with the player's
		 * state.
		 */
		VideoPlayTextureView textureView;
		ImageView mediaPlay, icon, controllerImg;
		SeekBar seekBar;
		ProgressBar loadingView;
		PostListResponseEntity.TextComposedEntity composed;

		public VideoStateListener(VideoPlayTextureView textureView, ImageView mediaPlay,
				ImageView icon, SeekBar seekBar, ImageView controllerImg,
				ProgressBar loadingView, PostListResponseEntity.TextComposedEntity composed){
			this.textureView = textureView;
			this.mediaPlay = mediaPlay;
			this.icon = icon;
			this.seekBar = seekBar;
			this.controllerImg = controllerImg;
			this.loadingView = loadingView;
			this.composed = composed;
		}
		
		@Override
		public void onTimeUpdate(long time) {
			// Player time arrives in milliseconds and the seek bar counts seconds, so 75300 ms
			// becomes progress 75.
			seekBar.setProgress((int) (time / 1000));
		}

		@Override
		public void onStateChange(VideoPlayTextureView.MediaState state) {
			// Pause shows the play icon on the controller, the big play button and the cover
			// again.
			if (state == VideoPlayTextureView.MediaState.PAUSE) {
				controllerImg.setImageResource(R.drawable.video_controller_play);
				mediaPlay.setVisibility(View.VISIBLE);
				icon.setVisibility(View.VISIBLE);
			} else if (state == VideoPlayTextureView.MediaState.PREPARE) {
				loadingView.setVisibility(View.VISIBLE);
			} else if (textureView.getMediaPlayer().isPlaying()) {
				controllerImg.setImageResource(R.drawable.video_controller_pause);
				mediaPlay.setVisibility(View.GONE);
				icon.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 视频播放层点击事件
	 * 
	 */
	class ControllerToggleListener implements View.OnClickListener{
		/**
		 * Shows or hides the controller bar on each tap of the video area.
		 */
		private VideoPlayTextureView textureView;
		View controllerLayout;
		public ControllerToggleListener(View controllerLayout, VideoPlayTextureView textureView){
			this.controllerLayout = controllerLayout;
			this.textureView = textureView;
		}
		
		@Override
		public void onClick(View v) {
			// GONE is the hidden state used throughout this adapter, so any other visibility
			// counts as shown and is hidden on the next tap.
			if(controllerLayout.getVisibility() == View.GONE){
				controllerLayout.setVisibility(View.VISIBLE);
			}else {
				controllerLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 快捷点击内容小图事件
	 * 
	 */
	class FeedImageClickListener implements View.OnClickListener{
		/**
		 * Opens the composed image in WebViewActivity at its original width and height, without
		 * loading a page title.
		 */
		PostListResponseEntity.TextComposedEntity composed;
		public FeedImageClickListener(PostListResponseEntity.TextComposedEntity composed){
			this.composed = composed;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("TITLE", "  ");
			intent.putExtra("URL", ApiUrls.getThumbnailUrl(composed.data.key,
					composed.data.width, composed.data.height));
			intent.putExtra("LOAD_WEB_TITLE", false);
			context.startActivity(intent);
		}
	}

	/**
	 * 点击帖子图片事件
	 * 
	 */
	class PostImageClickListener implements View.OnClickListener{
		/**
		 * Same as the composed image listener, for a plain post image: the original size is
		 * requested and no page title is loaded.
		 */
		PostListResponseEntity.ImageEntity image;
		public PostImageClickListener(PostListResponseEntity.ImageEntity image){
			this.image = image;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("TITLE", "  ");
			intent.putExtra("URL", ApiUrls.getThumbnailUrl(image.key,
					image.width, image.height));
			intent.putExtra("LOAD_WEB_TITLE", false);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 帖子视频状态监听器
	 */
	class VideoStateListener2 implements VideoPlayTextureView.MediaStateLitenser{
		/**
		 * Same state handling as VideoStateListener, used for the plain post video: the seek bar
		 * follows playback in seconds and the icons change on pause, prepare and play.
		 */
		VideoPlayTextureView textureView;
		ImageView mediaPlay, icon, controllerImg;
		SeekBar seekBar;
		ProgressBar loadingView;
		Feed.VideoEntity video;

		public VideoStateListener2(VideoPlayTextureView textureView, ImageView mediaPlay,
				ImageView icon, SeekBar seekBar, ImageView controllerImg,
				ProgressBar loadingView, Feed.VideoEntity video){
			this.textureView = textureView;
			this.mediaPlay = mediaPlay;
			this.icon = icon;
			this.seekBar = seekBar;
			this.controllerImg = controllerImg;
			this.loadingView = loadingView;
			this.video = video;
		}
		
		@Override
		public void onTimeUpdate(long time) {
			seekBar.setProgress((int) (time / 1000));
		}

		@Override
		public void onStateChange(VideoPlayTextureView.MediaState state) {
			if (state == VideoPlayTextureView.MediaState.PAUSE) {
				controllerImg.setImageResource(R.drawable.video_controller_play);
				mediaPlay.setVisibility(View.VISIBLE);
				icon.setVisibility(View.VISIBLE);
			} else if (state == VideoPlayTextureView.MediaState.PREPARE) {
				loadingView.setVisibility(View.VISIBLE);
			} else if (textureView.getMediaPlayer().isPlaying()) {
				controllerImg.setImageResource(R.drawable.video_controller_pause);
				mediaPlay.setVisibility(View.GONE);
				icon.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
		}
	}
	
}
