/*
 * Shows a list of suggested users fetched once from "suggest/users" and lets the user follow each
 * one or leave for the main screen. findViews must run before initDatas and setEvents, because
 * both use the views it looks up. initDatas builds the row adapter, shows a loading dialog and
 * calls getData. getData's callback closes the dialog, fills the adapter and only then reveals
 * nextView. Each row shows the user's avatar, badge, intro and a strip of recent feed thumbnails.
 * Its follow button posts to "friendships/create" and records the result on the row's entity.
 * SUGGESTUSER holds the live instance from setLayout until onDestroy, so other code can reach it.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.entity.PostListResponseEntity;
import com.android.ignite.model.entity.SuggestUserResponseEntity;
import com.android.ignite.ui.activity.register.RegisterNextActivity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ViewFinder;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.util.HashMap;

/**
 * 推荐用户界面
 */
public class SuggestUserActivity extends BaseActivity {

    private CommonListView listView;
    private View backView;

    MultiItemAdapter<SuggestUserResponseEntity.DataEntity> adapter;
    LayoutInflater inflater;
    /**
     * Static handle to the running instance: assigned in setLayout and cleared in onDestroy, so it
     * is null whenever no instance is alive.
     */
    public static SuggestUserActivity SUGGESTUSER = null;
    /**
     * Hidden in findViews and shown only after the suggestion request succeeds, so the user cannot
     * move on before the list has loaded.
     */
    View nextView;

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_suggest_user);
        SUGGESTUSER = this;
    }

    @Override
    protected void findViews() {
        listView = (CommonListView) findView(R.id.listView);
        backView = findView(R.id.backView);
        nextView = findView(R.id.nextView);
        nextView.setVisibility(View.GONE);
        // When the intent carries "isThirdLogin" set to true the back button is hidden; a missing
        // extra defaults to false and keeps it visible.
        if (getIntent().getBooleanExtra("isThirdLogin", false)) {
            backView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initDatas() {
        inflater = LayoutInflater.from(baseAct);
        // Thumbnail edge of 55 dp converted to pixels once, then used for both sides of every feed
        // image request so the cropped images match the slots.
        final int cropSize = DensityUtils.dpToPx(baseAct, 55.0F);
        adapter = new MultiItemAdapter<SuggestUserResponseEntity.DataEntity>(baseAct, R.layout.adapter_suggest_user) {
            @Override
            protected void convert(final AdapterHelper helper, final SuggestUserResponseEntity.DataEntity entity) {
                // The avatar is requested at 150 by 150 through ApiUrls, whatever the screen
                // density.
                helper.setImageUrl(R.id.photoImg, ApiUrls.getImageUrl(entity.user.avatar, 150, 150));
                helper.setText(R.id.nameTv, entity.user.nickname);
                // The intro takes precedence over the user's own signature; the text view is
                // hidden only when both are empty.
                if (!TextUtils.isEmpty(entity.intro)) {
                    helper.setVisible(R.id.signatureTv, true);
                    helper.setText(R.id.signatureTv, entity.intro);
                } else if (!TextUtils.isEmpty(entity.user.signature)) {
                    helper.setText(R.id.signatureTv, entity.user.signature);
                    helper.setVisible(R.id.signatureTv, true);
                } else {
                    helper.setVisible(R.id.signatureTv, false);
                }

                // A coach badge wins over an expert badge when both flags are 1; any other value
                // hides the badge view.
                if (entity.user.is_coach == 1) {
                    helper.setVisible(R.id.authImg, true);
                    helper.setBackgroundResource(R.id.authImg, R.drawable.icon_auth_coach);
                } else if (entity.user.is_expert == 1) {
                    helper.setVisible(R.id.authImg, true);
                    helper.setBackgroundResource(R.id.authImg, R.drawable.daren);
                } else {
                    helper.setVisible(R.id.authImg, false);
                }

                final View careTv = helper.getView(R.id.careTv);
                boolean isGone = false;
                // The follow button is hidden if this screen already followed the user (isCare) or
                // the server reports any nonzero follow_status.
                if ((entity.isCare || entity.user.follow_status != 0)) {
                    isGone = true;
                } else {
                    isGone = false;
                }
                if (isGone) {
                    helper.setVisible(R.id.careTv, false);
                } else {
                    helper.setVisible(R.id.careTv, true);
                    helper.setOnClickListener(R.id.careTv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, Object> paramsMap = new HashMap<>();
                            paramsMap.put("target_id", entity.uid);
                            // On success the button fades out and isCare is set on the shared
                            // entity, so later binds of this row keep the button hidden.
                            SignedHttpClient.requestPost("friendships/create", paramsMap, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(String response) {
                                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                    alphaAnimation.setDuration(300);
                                    careTv.setVisibility(View.GONE);
                                    entity.isCare = true;
                                    careTv.setAnimation(alphaAnimation);
                                    // Writes the updated entity back at the row's position so the
                                    // adapter's copy reflects the follow.
                                    adapter.set(helper.getPosition(), entity);
                                }
                            });
                        }
                    });
                }
                LinearLayout imageLayout = (LinearLayout) helper.getView(R.id.imageLayout);
                // Rows can be bound again to another entity, so old thumbnails are cleared before
                // the new ones are added.
                imageLayout.removeAllViews();
                // Width 0 with weight 1 gives every thumbnail an equal share of the strip; for
                // example, 5 feeds each take a fifth of the width.
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                params.gravity = Gravity.CENTER;
                // Both the strip and its divider are hidden when feeds is null or empty, and shown
                // otherwise.
                if (entity.feeds == null || entity.feeds.size() == 0) {
                    imageLayout.setVisibility(View.GONE);
                    helper.setVisible(R.id.topDivider,false);
                } else {
                    imageLayout.setVisibility(View.VISIBLE);
                    helper.setVisible(R.id.topDivider,true);
                }
                for (int i = 0; entity.feeds != null && i < entity.feeds.size(); i++) {
                    final View view = inflater.inflate(R.layout.adapter_suggest_user_image_item, null);
                    ImageView imageView = (ImageView) ViewFinder.findViewCached(view, R.id.iv);
                    PostListResponseEntity.FeedEntity feedEntity = entity.feeds.get(i).feed;
                    ImageView videoImg = (ImageView) ViewFinder.findViewCached(view, R.id.videoImg);
                    // Type 1 is treated as an image feed: the video marker is hidden and the first
                    // image key is loaded, cropped to cropSize.
                    if (feedEntity.type == 1) {
                        videoImg.setVisibility(View.GONE);
                        String url = ApiUrls.getCroppedImageUrl(entity.feeds.get(i).feed.content.images.get(0).key, cropSize, cropSize);
                        MyPicasso.getInstance(context.getApplicationContext()).load(url)
                                .placeholder(R.drawable.tribe_default_img)
                                .error(R.drawable.tribe_default_img).into(imageView);
                    } else if (feedEntity.type == 2) {
                        // Type 2 is treated as a video feed: the marker is shown, and nothing is
                        // loaded when the video list is empty. Any other type adds the slot with
                        // no image loaded.
                        videoImg.setVisibility(View.VISIBLE);
                        if (feedEntity.content.videos.size() != 0) {
                            Feed.VideoEntity video = feedEntity.content.videos.get(0);
                            // With no thumbnail keys, a frame taken from the video key is
                            // requested; otherwise the first thumbnail key is used.
                            if (video.thumbs == null || video.thumbs.size() == 0) {
                                String url = ApiUrls.getVideoFrameUrl(video.key, cropSize, cropSize);
                                MyPicasso.getInstance(baseAct).load(url)
                                        .placeholder(R.color.place_img_color)
                                        .error(R.color.place_img_color)
                                        .fit().centerCrop().tag(baseAct).into(imageView);
                            } else {
                                String url = ApiUrls.getThumbnailUrl(video.thumbs.get(0), cropSize, cropSize);
                                MyPicasso.getInstance(baseAct).load(url)
                                        .placeholder(R.color.place_img_color)
                                        .error(R.color.place_img_color)
                                        .fit().centerCrop().tag(baseAct).into(imageView);
                            }
                        }
                    }
                    imageLayout.addView(view, params);
                }
            }
        };
        listView.setAdapter(adapter);
        // The dialog is closed in getData's onFinish, whether the request succeeds or fails.
        showLoadingDialog();
        getData();

    }

    @Override
    protected void setEvents() {
        backView.setOnClickListener(this);
        findView(R.id.jumpView).setOnClickListener(this);
        nextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backView:
                finish();
                break;
            // Finishes the registration screen if it is still open, then opens the main screen
            // with CLEAR_TOP and the extras FEED_TYPE 101 and toHot, then closes this screen.
            case R.id.jumpView:
                if (RegisterNextActivity.registerNextInstance != null && !RegisterNextActivity.registerNextInstance.isFinishing()) {
                    RegisterNextActivity.registerNextInstance.finish();
                }
                Intent intent2 = new Intent(baseAct, FragmentMainActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("FEED_TYPE", 101);
                intent2.putExtra("toHot", true);

                startActivity(intent2);

                finish();

                break;
            // Does exactly the same as the jump button.
            case R.id.nextView:
                if (RegisterNextActivity.registerNextInstance != null && !RegisterNextActivity.registerNextInstance.isFinishing()) {
                    RegisterNextActivity.registerNextInstance.finish();
                }
                Intent intent3 = new Intent(baseAct, FragmentMainActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("FEED_TYPE", 101);
                intent3.putExtra("toHot", true);

                startActivity(intent3);

                finish();
                break;
        }
    }
    
    private void getData() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        // Fixed query values sent with every request; the list is never paged or refreshed after
        // this single call.
        paramsMap.put("limit", 25);
        paramsMap.put("show_feed", 5);
        paramsMap.put("group_id", 4);
        SignedHttpClient.requestGetWithParamsDefault("suggest/users", paramsMap, new JsonResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                cancelDialog();
            }

            @Override
            public void onSuccess(String response) {
                SuggestUserResponseEntity entity = gson.fromJson(response, SuggestUserResponseEntity.class);
                // An empty data list adds nothing, but nextView is still shown, so the user can
                // continue even with no suggestions.
                if (entity != null && entity.data.size() > 0) {
                    adapter.addAll(entity.data);
                }
                nextView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so it never points at a destroyed activity.
        SUGGESTUSER = null;
    }
}
