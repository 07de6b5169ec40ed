/*
 * Collects a comment and tags for a photo and posts it as a feed. doCreate reads a JSON array from
 * the DATA extra, where the first object gives the image file path and its image tags. It sizes a
 * 90dp thumbnail from the image bounds and fills a horizontal tag list, ending in an "add" entry.
 * Pressing post sends SUBMIT through baseHandler, then submit uploads the file and submitFeed
 * posts feed/create. On success, if sharing is on, getFeedNumbers fetches a count, getShareBitmap
 * fills a hidden feed view, and shareHandler snapshots and shares it before jump leaves the
 * screen. The share choice is kept in preferences between launches.
 */
package com.android.ignite.ui.activity.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.api.feed.FeedService;
import com.android.ignite.callback.UploadCallback;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedCommentImage;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.FeedTagEntity;
import com.android.ignite.model.entity.TagSearchResponseEntity;
import com.android.ignite.share.ImageShareContent;
import com.android.ignite.share.WeixinShare;
import com.android.ignite.ui.activity.AddTagActivity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.profile.ImageActivity;
import com.android.ignite.ui.view.feed.FeedItemLinearLayout;
import com.android.ignite.ui.view.post.TagView;
import com.android.ignite.ui.view.post.TagViewLeft;
import com.android.ignite.ui.view.post.TagViewRight;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.ImageViewUtil;
import com.android.ignite.utils.ImageViewUtil;
import com.android.ignite.utils.ConfigPrefs;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.KeyboardUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.squareup.picasso.Callback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFeedActivity extends BaseActivity {

    /**
     * Message code for a post request; its obj is a String array of file path, tags JSON and
     * comment, in that order.
     */
    public static final int SUBMIT = 1000;
    /**
     * Extra key for the input JSON array, and also for the tag entity that AddTagActivity returns.
     */
    public static final String DATA = "DATA";
    /**
     * Extra key holding a fully qualified activity class name that jump opens after posting, in
     * place of FragmentMainActivity.
     */
    public static final String NEXT_CLASS = "NEXT_CLASS";

    /**
     * Message code whose obj is a JSON array string of positioned tags to draw over the image
     * layout.
     */
    public static final int ADD_TAG_LABEL = 8000;

    EditText commentEdit;
    TextView contentLengthTv;
    private ImageView shareToCircleImg;
    private HorizontalListView tagListView;
   /**
    * Starts true, is replaced from preferences in doCreate, flips on each tap of the share icon
    * and is saved in onDestroy.
    */
   boolean needShareToCircle = true;

    /**
     * Parsed DATA extra; only its element at index 0 is ever read.
     */
    private JSONArray list;
    private String filePath;
    /**
     * Entry types used here: -1 is a feed-level tag name, 0 is an image tag with a position and
     * direction, and 1 is the "add" placeholder that opens AddTagActivity.
     */
    MultiItemAdapter<FeedTagEntity> tagAdapter;

    /**
     * Pixel size read from the image file header and sent with the image in submitFeed; both stay
     * 0 if the header could not be read.
     */
    private int width, height;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_post_photo);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.post).setOnClickListener(this);
        findViewById(R.id.image_layout).setOnClickListener(this);

        commentEdit = (EditText) findViewById(R.id.comment);

        tagListView = (HorizontalListView) findViewById(R.id.tagListView);
        tagAdapter = new MultiItemAdapter<FeedTagEntity>(this, R.layout.adapter_feed_tag) {
            @Override
            protected void convert(final AdapterHelper helper, FeedTagEntity item) {

                // entries that are neither image tags (0) nor feed tags (-1) show the add button
                if (item.type != 0 && item.type != -1) {
                    helper.setVisible(R.id.tagLayout, false);
                    helper.setVisible(R.id.addTagImg, true);
                    helper.setOnClickListener(R.id.addTagImg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 1 is the only one onActivityResult handles.
                            startActivityForResult(new Intent(PostFeedActivity.this, AddTagActivity.class), 1);
                        }
                    });

                } else {
                    helper.setVisible(R.id.tagLayout, true);
                    helper.setVisible(R.id.addTagImg, false);
                    helper.setText(R.id.tagNameTv, item.name);
                    helper.setOnClickListener(R.id.deleteImg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the list was full it had no placeholder, so after a delete one
                            // is appended again. For example, five tags with no add entry become
                            // four tags plus an add entry.
                            tagAdapter.remove(helper.getPosition());
                            if (getAddTagPos() == -1) {
                                FeedTagEntity tagEntity = new FeedTagEntity();
                                tagEntity.type = 1;
                                tagAdapter.add(tagEntity);

                            }
                        }
                    });
                }

            }
        };
        tagListView.setAdapter(tagAdapter);

        ImageView image = (ImageView) findViewById(R.id.image);
        try {
            Intent intent = getIntent();
            // Any failure from here on, in parsing, opening the file or reading the tags, jumps to
            // the catch, which only logs. Steps after the failure, such as the thumbnail and the
            // add entry, are then skipped.
            list = new JSONArray(intent.getStringExtra(DATA));
            filePath = list.getJSONObject(0).optString("file");

            String tags = list.getJSONObject(0).optString("tags");
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // allocates no pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            File file = new File(filePath.replaceFirst("file://", ""));

            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, options);
            width = options.outWidth;
            height = options.outHeight;
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            // Aspect ratio is width over height, with 1 used when height is 0. A 4000x3000 image
            // gives 1.333, so it is px wide and 0.75px high. A 3000x4000 image gives 0.75, so it
            // is 0.75px wide and px high. Square images take the else branch and become px by px.
            float ratio = height == 0 ? 1 : (width * 1.0f / height * 1.0f);
            int px = DensityUtils.dpToPx(this, 90);
            if (width > height) {
                layoutParams.width = px;
                layoutParams.height = (int) (px / ratio);
            } else {
                layoutParams.width = (int) (px * ratio);
                layoutParams.height = px;
            }
            image.setLayoutParams(layoutParams);
            // Picasso loads the local file into the thumbnail and shows the placeholder color
            // while loading and on error. The request is tagged with this activity so it can be
            // paused or cancelled by that tag.
            MyPicasso.getInstance(this).load(file)
                    .placeholder(R.color.place_img_color)
                    .error(R.color.place_img_color)
                    .tag(this)
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });

            // An optional "tag" extra goes in first as a feed-level tag of type -1.
            String tag_value = intent.getStringExtra("tag");

            if (!TextUtils.isEmpty(tag_value)) {
                FeedTagEntity in_tag = new FeedTagEntity();
                in_tag.name = tag_value;
                in_tag.type = -1;
                tagAdapter.add(in_tag);
            }

            // Each element of the tags string is turned into a FeedTagEntity; its type and
            // position come from the JSON itself.
            JSONArray original = new JSONArray(tags);

            for (int i = 0; i < original.length(); i++) {
                JSONObject object = original.optJSONObject(i);
                tagAdapter.add(JsonUtils.fromJson(object.toString(), FeedTagEntity.class));
            }

            // The add placeholder is appended only while there are fewer than five entries. One
            // feed tag plus four image tags makes five, so no add button is shown.
            if (tagAdapter.getCount() < 5) {
                FeedTagEntity in_tag = new FeedTagEntity();
                in_tag.type = 1;
                tagAdapter.add(in_tag);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The share choice defaults to true when nothing has been saved yet.
        needShareToCircle = (Boolean)ConfigPrefs.get(this,"share_feed_to_circle",true);
        contentLengthTv = (TextView) findViewById(R.id.contetLengthTv);
        shareToCircleImg = (ImageView) findViewById(R.id.shareToCircleImg);
        shareToCircleImg.setImageResource(needShareToCircle?R.drawable.share_to_circle_select:R.drawable.share_to_circle_unselect);
        shareToCircleImg.setOnClickListener(this);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining characters out of MAXLENGTH. At 10 or fewer the count turns red, so
                // 132 typed characters shows a red 8.
                int len = MAXLENGTH - commentEdit.getText().toString().length();
                if (len <= 10) {
                    contentLengthTv.setTextColor(Color.RED);
                } else {
                    contentLengthTv.setTextColor(getResources().getColor(R.color.light_gray));
                }
                contentLengthTv.setText(String.valueOf(len));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }
    /**
     * Only the text watcher reads this value, to compute the remaining count it shows.
     */
    private final int MAXLENGTH = 140;

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SUBMIT:
                // Shows the progress dialog before the upload starts; the failure paths in submit
                // and submitFeed dismiss it.
                baseHandler.sendEmptyMessage(DIALOG_SHOW);
                String[] data = (String[]) msg.obj;
                submit(data[0], data[1], data[2]);
                break;

            // Draws non-draggable tag views over the image layout, one for each element of the
            // JSON string in obj.
            case ADD_TAG_LABEL:
                FrameLayout feedImageLayout = (FrameLayout) findViewById(R.id.image_layout);
                // The layout size is read when the message is handled, so it must already be
                // measured. A size of 0 turns every percentage position into 0.
                int desiredHeight = feedImageLayout.getHeight();
                int desiredWidth = feedImageLayout.getWidth();

                try {
                    String tags_data = (String) msg.obj;
                    JSONArray tags = new JSONArray(tags_data);
                    if (tags != null) {
                        int len = tags.length();
                        for (int count = 0; count < len; count++) {
                            JSONObject tag = tags.getJSONObject(count);
                            String tag_name = tag.optString("name");
                            int pos_x = tag.optInt("pos_x");
                            int pos_y = tag.optInt("pos_y");
                            String direction = tag.optString("direction");
                            // Tags face right unless direction is exactly "left".
                            TagView tagView = new TagViewRight(getBaseContext());
                            if ("left".equals(direction)) {
                                tagView = new TagViewLeft(getBaseContext());
                            }
                            tagView.setDraggable(false);
                            FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            // Values below 100 are read as percentages of the layout size, and 100
                            // or more as pixel offsets. pos_x 25 on an 800px layout becomes 200,
                            // while pos_x 150 stays 150.
                            if (pos_x < 100) {
                                pos_x = (int) (pos_x * desiredWidth / 100.0);
                            }

                            if (pos_y < 100) {
                                pos_y = (int) (pos_y * desiredHeight / 100.0);
                            }
                            // Top and left margins place the tag's top-left corner at the computed
                            // point inside the FrameLayout.
                            ps.setMargins(pos_x, pos_y, 0, 0);
                            tagView.setLayoutParams(ps);
                            tagView.setText(tag_name);
                            feedImageLayout.addView(tagView, ps);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Linear scan that returns the index of the first type 1 placeholder, or -1 when the list has
     * none.
     */
    final int getAddTagPos() {
        for (int position = 0; position < tagAdapter.getCount(); position++) {
            if (tagAdapter.getItem(position).type == 1) {
                return position;
            }
        }

        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results from request code 1, the AddTagActivity launch, are used.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The placeholder is taken out first so the new tag lands before it; it is added
                // back at the end below if there is room.
                if (getAddTagPos() != -1) {
                    tagAdapter.remove(getAddTagPos());
                }
                // The chosen tag comes back as a serializable under DATA, and its tag field
                // becomes a feed-level tag name.
                TagSearchResponseEntity.TagSearchEntity tagEntity = (TagSearchResponseEntity.TagSearchEntity) data.getSerializableExtra(DATA);
                FeedTagEntity in_tag = new FeedTagEntity();
                in_tag.type = -1;
                in_tag.name = tagEntity.tag;
                tagAdapter.add(in_tag);

                // Three tags plus add: the add entry is removed, leaving 3, the new tag makes 4,
                // and since 4 is under 5 the add entry returns. With four tags plus add, the
                // result is five tags and no add entry.
                if (tagAdapter.getCount() < 5) {
                    FeedTagEntity add_tag = new FeedTagEntity();
                    add_tag.type = 1;
                    tagAdapter.add(add_tag);
                }
                // Scrolls the horizontal list to its end so the new tag is visible.
                tagListView.setSelection(tagAdapter.getCount());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each touch-down outside the comment box the keyboard is hidden. Event coordinates are
        // compared directly with the box's on-screen rectangle.
        int action = MotionEventCompat.getActionMasked(event);

        int[] location = new int[2];
        commentEdit.getLocationOnScreen(location);

        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = location[0] + commentEdit.getWidth();
        rect.bottom = location[1] + commentEdit.getHeight();

        int x = (int) event.getX();
        int y = (int) event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!rect.contains(x, y)) {
                KeyboardUtils.hideKeyboard(commentEdit, this);
            }
        }
        // The event is always passed on, so the touch still reaches its target after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.cancel:
                // Cancel does not leave the screen at once; it posts an ALERT_DIALOG message with
                // the CANCEL code and the confirmation text.
                baseHandler.obtainMessage(ALERT_DIALOG, CANCEL, -1, getString(R.string.edit_cancel_confirm)).sendToTarget();
                break;

            case R.id.post:
                try {
                    // File path and tags are read again from the first object of list. The comment
                    // is taken from the edit box at the moment of the tap.
                    String comment = commentEdit.getEditableText().toString();
                    JSONObject object = list.getJSONObject(0);
                    String filePath = object.optString("file");
                    String tags = object.optString("tags");
                    baseHandler.obtainMessage(
                            SUBMIT,
                            new String[]{filePath, tags, comment}
                    ).sendToTarget();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.shareToCircleImg:
                // Toggles the choice and swaps the icon to match; the new value is saved in
                // onDestroy.
                needShareToCircle = !needShareToCircle;
                shareToCircleImg.setImageResource(needShareToCircle?R.drawable.share_to_circle_select:R.drawable.share_to_circle_unselect);
                break;
            case R.id.image_layout:
                // Opens the selected local file full-size, passing the path with the local-file
                // type.
                Intent intent = new Intent(this, ImageActivity.class);
                intent.putExtra("KEY", filePath);
                intent.putExtra("TYPE", "TYPE_LOCAL_FILE");
                startActivity(intent);
                break;

        }
    }

    /**
     * Message 0 snapshots feedView and shares it, then always calls jump. Message 8001 carries a
     * FrameLayout whose view tag is a FeedCommentImage and draws that image's tags over it.
     */
    final Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        // feedView must already be set by getShareBitmap. The bitmap is saved as a
                        // JPEG named by the current time in the feed image folder and then shared.
                        // The finally block makes sure the screen is left even when saving or
                        // sharing throws.
                        Bitmap bitmap = ImageViewUtil.loadBitmapFromView(feedView);
                        File file = new File(Config.getBaseFeedImagePath(), System.currentTimeMillis() + ".jpg");
                        ImageViewUtil.saveImage(bitmap, file);
                        ImageShareContent imageShareContent = new ImageShareContent(file.getPath());
                        WeixinShare.getInstance(getBaseContext()).share(imageShareContent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        jump();
                    }
                    break;
                case 8001:

                    FrameLayout fl = (FrameLayout) msg.obj;
                    FeedCommentImage obj = (FeedCommentImage) fl.getTag();

                    // The frame's size is read now; positions below 100 are scaled against it just
                    // as in ADD_TAG_LABEL.
                    int h = fl.getHeight();
                    int desiredWidth = fl.getWidth();

                    JSONArray tags = obj.getTags();
                    if (tags != null) {
                        try {
                            int len = tags.length();
                            for (int count = 0; count < len; count++) {
                                JSONObject tag = tags.getJSONObject(count);
                                String tag_name = tag.optString("name");
                                int pos_x = tag.optInt("pos_x");
                                int pos_y = tag.optInt("pos_y");
                                String direction = tag.optString("direction");
                                TagView tagView = new TagViewRight(getBaseContext());
                                if ("left".equals(direction)) {
                                    tagView = new TagViewLeft(getBaseContext());
                                }
                                tagView.setDraggable(false);
                                // Unlike the tags drawn for ADD_TAG_LABEL, these views are marked
                                // for truncation.
                                tagView.setNeedTruncate(true);
                                FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                if (pos_x < 100) {
                                    pos_x = (int) (pos_x * desiredWidth / 100.0);
                                }

                                if (pos_y < 100) {
                                    pos_y = (int) (pos_y * h / 100.0);
                                }
                                ps.setMargins(pos_x, pos_y, 0, 0);
                                tagView.setLayoutParams(ps);
                                tagView.setText(tag_name);
                                fl.addView(tagView, ps);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Requests the poster's feed count for the new feed_id and uid and passes data.count on to
     * getShareBitmap. A failed request skips sharing and goes straight to jump.
     */
    private void getFeedNumbers(final Feed feed) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", feed.getFeed_id());
        params.put("uid", feed.getUid());

        SignedHttpClient.requestGetWithParamsDefault("feed/user/feed_numbers", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String data) throws JSONException {
                JSONObject object = new JSONObject(data);
                JSONObject result = object.optJSONObject("data");
                int count = result.optInt("count");
                getShareBitmap(feed, count);
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                jump();
            }
        });
    }

    FeedItemLinearLayout feedView;
    /**
     * Fills the feed layout with the new feed and shareHandler while keeping it INVISIBLE, so it
     * is still laid out and has a size but is not shown. The snapshot is taken 2000 ms later by
     * message 0, so the picture shared is whatever feedView has drawn by then.
     */
    final void getShareBitmap(Feed feed, int count) {
        feedView = (FeedItemLinearLayout) findViewById(R.id.feed_view);
        TextView nickNameTV = (TextView) findViewById(R.id.nickname);
        TextView commentTV = (TextView) findViewById(R.id.time);
        feedView.setVisibility(View.INVISIBLE);
        feedView.isNeedHideTag(true);
        feedView.set(feed, shareHandler, feed.getCmt_count(), 0);
        nickNameTV.setText(feed.getUser().getNickname());
        feedView.setVisibility(View.INVISIBLE);
        // The caption line embeds the count returned by getFeedNumbers.
        commentTV.setText("在 燃! 发的第" + count + "张照片");
        shareHandler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Opens the class named in NEXT_CLASS through reflection, or FragmentMainActivity when the
     * extra is empty or the class cannot be loaded. It then clears activities above the target,
     * passes FEED_TYPE 202 and finishes this screen.
     */
    final void jump() {
        Intent main = new Intent(this, FragmentMainActivity.class);
        String computation = getIntent().getStringExtra(NEXT_CLASS);
        if (!TextUtils.isEmpty(computation)) {
            try {
                Class<?> clz = Class.forName(computation);
                main = new Intent(this, clz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main.putExtra("FEED_TYPE", 202);
        startActivity(main);
        finish();
    }

    final void shareToCircle(Feed feed) {
        getFeedNumbers(feed);

    }

    /**
     * Uploads the image first, and on success builds and posts the feed with the uploaded file
     * name. Any exception from submitFeed is sent to fail, which dismisses the dialog and shows
     * the failure toast.
     */
    private void submit(String filePath, final String tags, final String comment) {
        FeedService.uploadFile(filePath, "feed", new UploadCallback() {
            @Override
            public void success(String fileName) {
                try {
                    submitFeed(fileName, tags, comment);
                } catch (Exception e) {
                    fail();
                }
            }

            @Override
            public void fail() {
                super.fail();
                baseHandler.sendEmptyMessage(DIALOG_DISMISS);
                String message = getString(R.string.feed_submit_fail);
                baseHandler.obtainMessage(TOAST, message).sendToTarget();
            }
        });
    }

    /**
     * The image object always has key, width and height, and gets tags only when at least one type
     * 0 entry exists. Type -1 names go into a separate top-level tags array, and the text field is
     * sent only when the comment is not empty. With one image tag, two feed tags and no comment,
     * params holds images and tags but no text.
     */
    final void submitFeed(String fileName, String tag_data, String comment) throws JSONException {

        JSONObject image = new JSONObject();
        image.put("key", fileName);
        image.put("width", width);
        image.put("height", height);

        JSONArray tags = new JSONArray();
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            FeedTagEntity tagEntity = tagAdapter.getItem(i);
            if (tagEntity.type == 0) {
                JSONObject tag = new JSONObject();
                tag.put("name", tagEntity.name);
                tag.put("direction", tagEntity.direction);
                tag.put("pos_x", tagEntity.pos_x);
                tag.put("pos_y", tagEntity.pos_y);
                tags.put(tag);
            }
        }

        if (tags.length() > 0) {
            image.put("tags", tags);
        }

        JSONArray images = new JSONArray();
        images.put(image);

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("images", images);
        if (!TextUtils.isEmpty(comment)) {
            params.put("text", comment);
        }

        JSONArray tagNames = new JSONArray();
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            if (tagAdapter.getItem(i).type == -1) {
                tagNames.put(tagAdapter.getItem(i).name);
            }
        }
        if (tagNames.length() > 0) {
            params.put("tags", tagNames);
        }

        SignedHttpClient.requestPost("feed/create", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String data) {
                // An analytics event is recorded for every successful post, whether or not sharing
                // follows.
                MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_post_feed");
                // With sharing on, the returned data object is turned into a Feed and the share
                // chain starts; jump then runs from that chain. A parse failure here falls back to
                // jump, and with sharing off jump runs at once.
                if (needShareToCircle) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        Feed addFeed = new Feed(obj.optJSONObject("data"));

                        shareToCircle(addFeed);
                        User user = UserSession.getUser();
                        user.my_feed++;
                        UserSession.setUser(user);


                    } catch (Exception e) {
                        jump();
                    }
                }else{
                    jump();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                // On failure only the dialog is dismissed, so the user stays on this screen with
                // their input and can post again.
                baseHandler.sendEmptyMessage(DIALOG_DISMISS);
            }

            @Override
            public void onException(String response) {
                super.onException(response);
                baseHandler.sendEmptyMessage(DIALOG_DISMISS);
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the current share choice so doCreate starts from it next time.
        ConfigPrefs.put(this,"share_feed_to_circle",needShareToCircle);
    }
}
