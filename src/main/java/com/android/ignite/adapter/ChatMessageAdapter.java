/*
 * Lists chat messages in a ListView with four row kinds: the current user's text or image, and
 * another user's text or image. getMessage normalizes each message's type to text or image before
 * getItemViewType picks the kind, and getView uses that kind both to choose the layout and to
 * decide how the row is filled. Text rows show avatar, optional timestamp, send progress and a
 * resend control; image rows are filled by the ChatItemView itself. The handler passed in is
 * shared with the content views and the resend listener, which post to it.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.model.entity.ResponseChatMsgs.ChatMsgEntity;
import com.android.ignite.ui.customView.ChatItemView;
import com.android.ignite.ui.view.feed.HotCommentTextView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ViewFinder;

import java.text.ParseException;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    /**
     * Package-visible so the avatar listener can start activities from it.
     */
    Context context;
    private int avatarSize;
    /**
     * Read by ResendClickListener and passed to the text and image content views.
     */
    Handler handler;

    public ChatMessageAdapter(Context context, List<ChatMsgEntity> messages, Handler handler) {
        this.context = context;
        this.messages = messages;
        // Avatar edge of 20 dp converted to pixels, used to request a scaled image URL.
        avatarSize = DensityUtils.dpToPx(context.getApplicationContext(), 20f);
        this.handler = handler;
    }

    private List<ChatMsgEntity> messages;
    /**
     * 1000 * 60 * 10 = 600,000 ms.
     */
    private final int maxTimeGap = 1000 * 60 * 10; // 10分钟

    // 返回当前Postion的布局值
    private int getLayoutForPosition(int position) {
        // View type 0 is self text, 1 self image, 2 other text and 3 other image; each maps to its
        // own layout.
        int type = getItemViewType(position);
        int layoutRes = 0;
        switch (type) {
            case 0:
                layoutRes = R.layout.adapter_chat_right;
                break;
            case 1:
                layoutRes = R.layout.adapter_chat_right_image;
                break;
            case 2:
                layoutRes = R.layout.adapter_chat_left;
                break;
            case 3:
                layoutRes = R.layout.adapter_chat_left_image;
                break;
        }
        return layoutRes;
    }

    // message type 1 is text, 2 is image; anything else is shown as text
    public ChatMsgEntity getMessage(int position) {
        // This changes the stored entity itself, so the rewrite to a text placeholder persists.
        ChatMsgEntity entity = messages.get(position);
        // The type becomes 1 even when content is null; getView then shows empty text for that
        // row.
        if (entity.type != 1
                && entity.type != 2) {
            entity.type = 1;
            if (entity.content != null) {
                entity.content.text = context.getString(R.string.no_support_msg);
            }
        }
        return entity;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        ChatMsgEntity entity = getMessage(position);
        // The sender is self when the uid string equals the session user id turned into text.
        // Because getMessage leaves only types 1 and 2, every row gets one of the four values.
        if (entity.user.uid.equals("" + UserSession.getUserId())) { // SELF
            if (entity.type == 1) {
                viewType = 0;
            } else if (entity.type == 2) {
                viewType = 1;
            }
        } else { // OTHER
            if (entity.type == 1) {
                viewType = 2;
            } else if (entity.type == 2) {
                viewType = 3;
            }
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layout = convertView;
        // Inflated only when there is no recycled view; ListView hands back views of the same
        // type, which holds because getViewTypeCount matches the four types.
        if (convertView == null) {
            layout = LayoutInflater.from(context)
                    .inflate(getLayoutForPosition(position), null);
        }

        ChatMsgEntity entity = getMessage(position);
        int type = getItemViewType(position);
        switch (type) {
            case 0:
            case 2: {
                CircularImageView avatarImg = (CircularImageView) ViewFinder.findViewCached(layout, R.id.iv_icon);
                TextView timestmapTv = (TextView) ViewFinder.findViewCached(layout, R.id.tv_time);
                HotCommentTextView contentTv = (HotCommentTextView) ViewFinder.findViewCached(layout, R.id.tv_msg);
                View cache = ViewFinder.findViewCached(layout, R.id.cache);
                View progress = ViewFinder.findViewCached(layout, android.R.id.progress);
                // The text layouts differ, so progress and cache may be absent and are
                // null-checked.
                if (progress != null) {
                    // Progress shows only while percent is strictly between 0 and 1: 0.5 shows it,
                    // while 0 or 1 hides it.
                    if (entity.percent <= 0 || entity.percent >= 1) {
                        progress.setVisibility(View.GONE);
                    } else {
                        progress.setVisibility(View.VISIBLE);
                    }
                }
                if (cache != null) {
                    // When the entity's cache flag is set the control is shown, and a tap posts
                    // the entity to the handler.
                    if (entity.cache) {
                        cache.setVisibility(View.VISIBLE);
                        cache.setOnClickListener(new ResendClickListener(this, entity));
                    } else {
                        cache.setVisibility(View.GONE);
                    }
                }
                String avatar = entity.user.avatar;
                if (TextUtils.isEmpty(avatar)) {
                    avatarImg.setImageResource(R.drawable.default_portrait);
                } else {
                    String url = ApiUrls.getImageUrl(avatar, avatarSize,
                            avatarSize);
                    MyPicasso.getInstance(context.getApplicationContext())
                            .load(url).error(R.drawable.default_portrait)
                            .into(avatarImg);
                }
                // Reset first because a recycled row may have had its timestamp hidden.
                timestmapTv.setVisibility(View.VISIBLE);
                if (position != 0 && !entity.alwaysDisplayTime) { // 大于10分钟才显示,第一条除外
                    String lastTime = getMessage(position - 1).created_time;
                    long mills_last = 0;
                    try {
                        mills_last = DateUtil.sdf.parse(lastTime)
                                .getTime();
                        long mills_now = DateUtil.sdf
                                .parse(entity.created_time).getTime();
                        // Example: a previous message at 10:00:00 and this one at 10:12:00 differ
                        // by 720,000 ms, over the 600,000 limit, so the label shows; at 10:05:00
                        // it is hidden.
                        if (mills_now - mills_last > maxTimeGap) {
                            timestmapTv.setVisibility(View.VISIBLE);
                            timestmapTv.setText(DateUtil
                                    .chatShowTime(entity.created_time));
                        } else {
                            timestmapTv.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        // If either time fails to parse, the label stays visible as set above.
                        e.printStackTrace();
                    }
                } else {
                    timestmapTv.setText(DateUtil
                            .chatShowTime(entity.created_time));
                }
                if (entity.content == null) {
                    contentTv.setText("");
                } else {
                    contentTv.set(entity.content.text, handler);
                }
                avatarImg.setOnClickListener(new ChatAvatarClickListener(this, entity));
            }
                break;
            case 1:
            case 3: {
                // For image types the inflated root is itself the ChatItemView, which fills itself
                // from the entity.
                ChatItemView img = (ChatItemView) layout;
                img.set(entity, handler);
            }
                break;
        }

        // Tags the row with its entity under R.id.data for code that holds the view.
        layout.setTag(R.id.data, entity);
        return layout;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        // Only image rows are enabled, so list item clicks reach image messages and not text ones.
        if (type == 1 || type == 3) {
            return true;
        } else {
            return false;
        }
    }
}
