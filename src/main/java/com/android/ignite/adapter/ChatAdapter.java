/*
 * Renders a chat conversation as list rows, picking one of four layouts by whether the sender's
 * uid equals the session uid and whether the message is text (type 1) or an image. getItem
 * rewrites any other message type in place to text with a not-supported string, so
 * getItemViewType, getItemLayout and getView only ever see types 1 and 2. Image rows are handed to
 * ChatItemView together with the shared Handler. Text rows are filled here with avatar, optional
 * timestamp, progress and cache indicators, and message text whose HTML links become in-app
 * clickable spans.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.model.entity.ResponseChatMsgs;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.activity.profile.WebViewActivity;
import com.android.ignite.ui.customView.ChatItemView;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.ViewFinder;

import java.text.ParseException;
import java.util.List;

/**
 * 聊天的adapter
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * These values equal what getItemViewType returns, and the range 0–3 is what
	 * getViewTypeCount's 4 must cover for row recycling.
	 */
	private static final int TYPE_1 = 0; // 自己 文字
	private static final int TYPE_2 = 1; // 自己 图片
	private static final int TYPE_3 = 2; // 对方 文字
	private static final int TYPE_4 = 3; // 对方 图片

	private Context context;
	private int imgW;
	/**
	 * 时间分割
	 */
	private final int DIVIDERTIME = 10 * 60000;
	private List<ResponseChatMsgs.ChatMsgEntity> chatMsgList;
	private Handler handler;

	public ChatAdapter(Context context, List<ResponseChatMsgs.ChatMsgEntity> chatMsgList, Handler handler) {
		this.context = context;
		this.chatMsgList = chatMsgList;
		// Avatar edge in pixels for a 20dp square, used to request a scaled image URL.
		this.imgW = DensityUtils.dpToPx(context.getApplicationContext(), 20f);
		this.handler = handler;
	}

	public int getCount() {
		return chatMsgList.size();
	}

	public ResponseChatMsgs.ChatMsgEntity getItem(int position) {

		ResponseChatMsgs.ChatMsgEntity item = chatMsgList.get(position);
		// Changes the entry in the list itself, so the rewrite persists and every later call sees
		// type 1; with null content only the type changes.
		if (item.type != 1 && item.type != 2) {
			// 不支持的消息
			item.type = 1;
			if (item.content != null) {
				item.content.text = context.getString(R.string.no_support_msg);
			}
		}
		return item;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 0 源消息文字 1 源消息图片 2 对方文字 3 对方图片
	 */
	@Override
	public int getItemViewType(int position) {

		int type = 0;

		ResponseChatMsgs.ChatMsgEntity item = getItem(position);

		// Requires item.user and its uid to be non-null; the session uid is turned into a string
		// so the two compare as text.
		if (item.user.uid.equals(Session.getUid() + "")) {
			// 自己的消息类型
			if (item.type == 1) {
				type = 0;
			} else {
				type = 1;
			}

		} else {
			// 对方的消息类型
			if (item.type == 1) {
				type = 2;
			} else {
				type = 3;
			}
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return.
		return 4;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A recycled view is only offered back for the same view type, so the layout inflated here
		// always matches the branch taken below.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(getItemLayout(position), null);
		}

		final ResponseChatMsgs.ChatMsgEntity item = getItem(position);

		int type = getItemViewType(position);
		// Image rows cast the row root to ChatItemView, so both image layouts must have that view
		// as their root.
		if (type == TYPE_2 || type == TYPE_4) {
			// 图片消息

			ChatItemView chatItemView = (ChatItemView) view;
			chatItemView.set(item, handler);

		} else if (type == TYPE_1 || type == TYPE_3) {

			// 文字消息

			CircularImageView iv_icon = ViewFinder.findViewCached(view, R.id.iv_icon);
			TextView tv_time = ViewFinder.findViewCached(view, R.id.tv_time);
			TextView tv_msg = ViewFinder.findViewCached(view, R.id.tv_msg);
			View cacheView = ViewFinder.findViewCached(view, R.id.cache);
			View progressView = ViewFinder.findViewCached(view, android.R.id.progress);

			if (progressView != null) {
				// The progress view shows only for a fraction strictly between 0 and 1, e.g. 0.5
				// is visible while 0 or 1 is hidden.
				if (item.percent <= 0 || item.percent >= 1) {
					progressView.setVisibility(View.GONE);
				} else {
					progressView.setVisibility(View.VISIBLE);
				}
			}
			if (cacheView != null) {
				if (item.cache) {
					cacheView.setVisibility(View.VISIBLE);
					cacheView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passes message 298 with this entity to the Handler given to the
							// constructor.
							handler.obtainMessage(298, item).sendToTarget();
						}
					});
				} else {
					cacheView.setVisibility(View.GONE);
				}
			}
			// 头像
			String icon = item.user.avatar;

			// A null or empty avatar uses the default drawable; otherwise a scaled URL loads,
			// falling back to the same drawable on error.
			if (TextUtils.isEmpty(icon)) {
				iv_icon.setImageResource(R.drawable.default_portrait);
			} else {
				icon = ApiUrls.getImageUrl(icon, imgW, imgW);
				MyPicasso.with(context.getApplicationContext()).load(icon).error(R.drawable.default_portrait).into(iv_icon);
			}

			// Reset first, since a recycled row may have had its time hidden.
			tv_time.setVisibility(View.VISIBLE);

			if (position == 0 || item.alwaysDisplayTime) {
				// 直接显示

				tv_time.setText(DateUtil.chatShowTime(item.created_time));

			} else {
				// 判断前个消息发送的时间

				String oldTime = getItem(position - 1).created_time;
				long time;

				// Both timestamps are parsed with DateUtil.sdf; the time shows only when they
				// differ by more than DIVIDERTIME (10 × 60000 = 600000 ms), so 11 minutes apart
				// shows and 9 minutes apart hides. On a parse failure the visibility and text are
				// left as they were.
				try {
					time = DateUtil.sdf.parse(oldTime).getTime();

					// 当前的消息时间 减去前一个的消息时间
					long result = DateUtil.sdf.parse(item.created_time).getTime() - time;

					// 大于10分钟
					if (result > DIVIDERTIME) {
						tv_time.setVisibility(View.VISIBLE);
						tv_time.setText(DateUtil.chatShowTime(item.created_time));
					} else {
						tv_time.setVisibility(View.GONE);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			ResponseChatMsgs.Content content = item.content;
			if (content == null) {
				tv_msg.setText("");
			} else {
				// Only text containing '<' is parsed as HTML; anything else is set as plain text.
				if (content.text.contains("<")) {
					tv_msg.setText(Html.fromHtml(content.text));

					// Without this movement method the clickable spans would not receive taps.
					tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
					CharSequence text = tv_msg.getText();

					if (text instanceof Spannable) {
						int end = text.length();

						Spannable sp = (Spannable) tv_msg.getText();

						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
						// The copy is stripped of every span, including formatting from the HTML,
						// and then MyURLSpan is set over each original link range, so afterwards
						// only the links carry spans.
						SpannableStringBuilder style = new SpannableStringBuilder(text);

						style.clearSpans();// should clear old spans
						for (URLSpan url : urls) {
							MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
							style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						}

						tv_msg.setText(style);
					}

				} else {

					tv_msg.setText(content.text);

				}

			}

			// 设置点击监听器

			iv_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(context, FollowProfileActivity.class);
						i.putExtra("AVATAR", item.user.avatar);
						i.putExtra("FROM", 1);
						i.putExtra("NICKNAME", item.user.nickname);
						// A non-numeric uid throws here, and the empty catch means no profile
						// opens.
						i.putExtra("U_ID", Integer.parseInt(item.user.uid));
						context.startActivity(i);
					} catch (Exception e) {

					}

				}
			});

		}

		// 固定 id 防止错乱
		view.setTag(R.id.data, item);

		// Every row, text or image, is tagged with its entity under R.id.data before it is
		// returned.
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		// Only image rows (types 1 and 3) report as enabled; text rows are not.
		return type == 1 || type == 3;
	}

	private int getItemLayout(int position) {

		int type = getItemViewType(position);

		// The default branch covers type 3.
		switch (type) {
		case 0:
			return R.layout.adapter_chat_right;
		case 1:
			return R.layout.adapter_chat_right_image;
		case 2:
			return R.layout.adapter_chat_left;
		default:
			return R.layout.adapter_chat_left_image;
		}
	}

	/**
	 * 点击链接后在 WebViewActivity 中打开
	 */
	class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Links are drawn in a fixed colour without an underline.
			ds.setColor(Color.parseColor("#507daf"));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// Opens the link in WebViewActivity with a title of spaces and LOAD_WEB_TITLE set to
			// true.
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("TITLE", "  ");
			intent.putExtra("URL", mUrl);
			intent.putExtra("LOAD_WEB_TITLE", true);
			context.startActivity(intent);
		}
	}
}
