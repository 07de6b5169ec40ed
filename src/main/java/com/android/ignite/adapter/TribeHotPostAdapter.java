/*
 * Drives a mixed list: a "my tribes" header row, a "recommended tribes" header row and post cards.
 * The viewType of each FeedListEntity picks the row kind. Header rows each hold a horizontal strip
 * backed by TribeHorizontalListAdapter, with the data supplied by setMyTribeData and
 * setHotTribeData. Post rows show the tribe name, title, HTML-aware body, counters and up to four
 * thumbnails. Every tap starts an activity chosen from the tapped item: clan detail, post detail,
 * tribe lists, tribe creation or login.
 */
package com.android.ignite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.model.entity.ClanResponseEntity.ClanListEntity;
import com.android.ignite.model.entity.PostListResponseEntity;
import com.android.ignite.model.entity.PostListResponseEntity.FeedListEntity;
import com.android.ignite.ui.activity.ClanDetailActivity;
import com.android.ignite.ui.activity.CreateTribeActivity;
import com.android.ignite.ui.activity.HotTribeListActivity;
import com.android.ignite.ui.activity.MyTribeListActivity;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class TribeHotPostAdapter extends BaseListAdapter {

    /**
     * True when the user has no tribes and only the join and create placeholders are shown; it
     * hides the "all" link in the my-tribes header.
     */
    private boolean isDefault = false;
    private ArrayList<ClanListEntity> myTribeList;

    private ArrayList<ClanListEntity> hotTribeList;

    /**
     * Rows actually displayed. This is a copy of the constructor list, so later changes go through
     * addAll, addObject and clearList, not through the list the base class holds.
     */
    private ArrayList<FeedListEntity> mList;

    /**
     * A non-null list must hold FeedListEntity items; the unchecked cast only fails later, when an
     * element is read.
     */
    public TribeHotPostAdapter(Context context, ArrayList<?> list) {
        super(context, list);
        if(list == null) {
            mList = new ArrayList<PostListResponseEntity.FeedListEntity>();
        } else {
            mList = new ArrayList<PostListResponseEntity.FeedListEntity>((ArrayList<FeedListEntity>)list);
        }
    }

    public void addAll(ArrayList<FeedListEntity> tmpList) {
        mList.addAll(tmpList);
        notifyDataSetChanged();
    }

    public void addObject(FeedListEntity entity) {
        mList.add(entity);
        notifyDataSetChanged();
    }

    public void clearList() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Row kinds are 0 (my-tribes header), 1 (recommended header) and 2 (post). They must stay in
     * the range 0 to getViewTypeCount() - 1, as ListView requires.
     */
    @Override
    public int getItemViewType(int position) {
        return mList.get(position).viewType;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * A null or empty list becomes two placeholders, viewType 1 (join) and viewType 2 (create),
     * and sets isDefault. The placeholders are added to the caller's own list object.
     */
    public void setMyTribeData(ArrayList<ClanListEntity> data) {
        if (data == null) {
            data = new ArrayList<ClanListEntity>();
        }
        myTribeList = data;

        if (data.size() <= 0) {
            isDefault = true;
            ClanListEntity joinEntity = new ClanListEntity();
            joinEntity.viewType = 1;

            ClanListEntity createEntity = new ClanListEntity();
            createEntity.viewType = 2;
            myTribeList.add(joinEntity);
            myTribeList.add(createEntity);
        } else {
            isDefault = false;
        }

        notifyDataSetChanged();
    }

    /**
     * Stored as given; a null leaves the recommended header strip without an adapter.
     */
    public void setHotTribeData(ArrayList<ClanListEntity> data) {
        hotTribeList = data;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Three kinds so recycled views are only reused for rows of the same kind, matching
     * getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Type 2 requires entity.feed, its clan and its content with non-null text.
        if(type == 2) {
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_tribe_hot_post, parent, false);
            }
            final FeedListEntity entity = mList.get(position);
            TextView nameTv = ViewFinder.findViewCached(convertView, R.id.nameTv);
            TextView titleTv = ViewFinder.findViewCached(convertView, R.id.titleTv);
            TextView contentTv = ViewFinder.findViewCached(convertView, R.id.contentTv);
            TextView timeTv = ViewFinder.findViewCached(convertView, R.id.timeTv);
            TextView commentNumTv = ViewFinder.findViewCached(convertView, R.id.commentNumTv);
            ImageView commentImg = ViewFinder.findViewCached(convertView, R.id.commentImg);
            TextView likeNumTv = ViewFinder.findViewCached(convertView, R.id.likeNumTv);
            ImageView likeImg = ViewFinder.findViewCached(convertView, R.id.likeImg);
            LinearLayout picLayout = ViewFinder.findViewCached(convertView, R.id.picLayout);

            nameTv.setText(entity.feed.clan.name);
            titleTv.setText(entity.feed.content.title);
            // Any "<" in the body is treated as HTML. Links are kept clickable through
            // LinkMovementMethod but redrawn by MyURLSpan.
            if(entity.feed.content.text.contains("<")) {
                contentTv.setText(Html.fromHtml(entity.feed.content.text));
                contentTv.setMovementMethod(LinkMovementMethod.getInstance());

                CharSequence text = contentTv.getText();  
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) contentTv.getText();
                    // Collects the URL spans Html.fromHtml produced before the builder's spans are
                    // cleared, so their start and end offsets can be copied onto replacement
                    // spans.
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);  
                    style.clearSpans(); // should clear old spans
                    for (URLSpan url : urls) {
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                        style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    contentTv.setText(style);  
                }
            } else {
                contentTv.setText(entity.feed.content.text);
            }
            timeTv.setText(entity.feed.last_active_time_display);

            // Counters are hidden at zero and shown and filled otherwise, so recycled rows never
            // keep an earlier row's state.
            if(entity.feed.cmt_count == 0) {
                commentNumTv.setVisibility(View.GONE);
                commentImg.setVisibility(View.GONE);
            } else {
                commentNumTv.setVisibility(View.VISIBLE);
                commentImg.setVisibility(View.VISIBLE);
                commentNumTv.setText(""+entity.feed.cmt_count);
            }
            if(entity.feed.fav_count == 0) {
                likeImg.setVisibility(View.GONE);
                likeNumTv.setVisibility(View.GONE);
            } else {
                likeNumTv.setVisibility(View.VISIBLE);
                likeImg.setVisibility(View.VISIBLE);
                likeNumTv.setText("" + entity.feed.fav_count);
            }

            if(entity.feed.content.images != null && entity.feed.content.images.size() > 0) {
                picLayout.setVisibility(View.VISIBLE);
                // The recycled layout may still hold thumbnails from an earlier post, so it is
                // emptied before rebuilding.
                picLayout.removeAllViews();
                // Zero width with weight 1 splits the row equally among the thumbnails added.
                LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                params.gravity = Gravity.CENTER;

                // Shows at most four images (i = 0..3). When a post has more than four, the fourth
                // tile overlays the total count: seven images show "7图".
                for(int i = 0; i < entity.feed.content.images.size() && i <= 3; i++) {
                    String img = entity.feed.content.images.get(i).key;
                    View tmpView = inflater.inflate(R.layout.adapter_clan_image_item, null);
                    ImageView iv = (ImageView) tmpView.findViewById(R.id.iv);
                    TextView numTv = (TextView) tmpView.findViewById(R.id.numTv);

                    if(i==3 && entity.feed.content.images.size()>4) {
                        numTv.setVisibility(View.VISIBLE);
                        numTv.setText(entity.feed.content.images.size()+"图");
                    } else {
                        numTv.setVisibility(View.GONE);
                    }

                    if(TextUtils.isEmpty(img)) {
                        iv.setImageResource(R.drawable.tribe_default_img);
                    } else {
                        // Each thumbnail is requested as a 67dp square in pixels.
                        int width = DensityUtils.dpToPx(context, 67);
                        img = ApiUrls.getFeedImageUrl(img, width, width);
                        MyPicasso.with(context.getApplicationContext()).load(img).placeholder(R.drawable.tribe_default_img).error(R.drawable.tribe_default_img).into(iv);

                    }
                    picLayout.addView(tmpView, params);
                }

            } else {
                picLayout.setVisibility(View.GONE);
            }

            nameTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClanDetailActivity.class);
                    intent.putExtra("ID", entity.feed.clan.id);
                    context.startActivity(intent);
                }
            });
            // Tapping the card or its body opens the post. feed_id must be a decimal integer
            // string, or Integer.parseInt throws NumberFormatException.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostDetailActivity.class);
                    intent.putExtra("ID", Integer.parseInt(entity.feed_id));
                    context.startActivity(intent);
                }
            });
            contentTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostDetailActivity.class);
                    intent.putExtra("ID", Integer.parseInt(entity.feed_id));
                    context.startActivity(intent);
                }
            });
        } else if(type == 0) {
            // The my-tribes header uses a blue flag, hides the spacer and end divider, and indents
            // the bottom divider by 17dp. Recycled type 0 views get the same settings again, so
            // they stay consistent.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_tribe_top, parent, false);
            }

            HorizontalListView horizontalListView = ViewFinder.findViewCached(convertView, R.id.horizontalListView);
            ViewFinder.findViewCached(convertView, R.id.flagView).setBackgroundColor(Color.parseColor("#25b6ed"));
            TextView titleTv = ViewFinder.findViewCached(convertView, R.id.titleTv);
            View allLayout = ViewFinder.findViewCached(convertView, R.id.allLayout);
            ViewFinder.findViewCached(convertView, R.id.spaceView).setVisibility(View.GONE);
            ViewFinder.findViewCached(convertView, R.id.endDivider).setVisibility(View.GONE);
            View bottomDivider = ViewFinder.findViewCached(convertView, R.id.bottomDivider);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomDivider.getLayoutParams();
            params.setMargins(DensityUtils.dpToPx(context, 17), 0, 0, 0);
            bottomDivider.setLayoutParams(params);

            titleTv.setText("我的部落");

            // A fresh strip adapter is created on every bind, so the strip always reflects the
            // latest myTribeList.
            if(myTribeList != null) {
                horizontalListView.setAdapter(new TribeHorizontalListAdapter(context, myTribeList));
                horizontalListView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

                        // The listener reads the myTribeList field at click time, so a list
                        // swapped by a later setMyTribeData is what the position indexes into.
                        if(position < myTribeList.size()) {
                            if(myTribeList.get(position).viewType == 1) {
                                Intent intent = new Intent(context, HotTribeListActivity.class);
                                context.startActivity(intent);
                            } else if(myTribeList.get(position).viewType == 2) {
                                // Creating a tribe requires a session token. Without one the login
                                // screen is opened with FLAG_ACTIVITY_CLEAR_TOP instead.
                                if (Session.getToken() == null) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, CreateTribeActivity.class);
                                    intent.putExtra("from", "create");
                                    context.startActivity(intent);
                                }
                            } else {
                                // Any tile that is not a placeholder is a real clan, opened by its
                                // clan_id.
                                Intent intent = new Intent(context, ClanDetailActivity.class);
                                intent.putExtra("ID", myTribeList.get(position).clan_id);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
            }

            // With only placeholders there is nothing to list in full, so the "all" link is
            // hidden.
            if(isDefault) {
                allLayout.setVisibility(View.GONE);
            } else {
                allLayout.setVisibility(View.VISIBLE);
            }

            allLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MyTribeListActivity.class);
                    context.startActivity(intent);
                }
            });
        } else if(type == 1) {
            // The recommended header reuses the same top layout with a yellow flag. Its spacer,
            // dividers and "all" link are left as the layout defines them.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_tribe_top, parent, false);
            }
            HorizontalListView horizontalListView = ViewFinder.findViewCached(convertView, R.id.horizontalListView);
            ViewFinder.findViewCached(convertView, R.id.flagView).setBackgroundColor(Color.parseColor("#edc025"));
            TextView titleTv = ViewFinder.findViewCached(convertView, R.id.titleTv);
            View allLayout = ViewFinder.findViewCached(convertView, R.id.allLayout);

            titleTv.setText("推荐部落");
            if(hotTribeList != null) {
                horizontalListView.setAdapter(new TribeHorizontalListAdapter(context, hotTribeList));
                horizontalListView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        Intent intent = new Intent(context, ClanDetailActivity.class);
                        // The tapped position indexes hotTribeList as it is at click time.
                        intent.putExtra("ID", hotTribeList.get(position).clan_id);
                        context.startActivity(intent);
                    }
                });
            }

            allLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HotTribeListActivity.class);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }
    /**
     * Replaces URLSpan in post bodies so links are drawn dark gray without an underline, instead
     * of the default link style.
     */
    class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        /**
         * Restyling happens in updateDrawState, after the base ClickableSpan styling has been
         * applied.
         */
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
