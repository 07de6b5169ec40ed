/*
 * Runs a screen for writing a new clan post, or editing one, with a title, a body, up to nine
 * photos, shops, courses and tags. Photos are scaled and uploaded in the background by Task
 * through FeedServer.submitFile, and each returned key is recorded in the keys map. On submit, the
 * post goes out at once if every photo already has a key. Otherwise the missing photos are
 * uploaded first, and the post is sent from the upload callback when the last key arrives. Picker
 * screens return their choices through onActivityResult request codes, which append to the lists
 * behind the horizontal adapters. When the intent carries isEdit, the screen is pre-filled from
 * its extras and posts to the edit endpoint instead of the create endpoint.
 */
package com.android.ignite.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.adapter.quickadapter.BaseAdapterHelper;
import com.android.ignite.adapter.quickadapter.QuickAdapter;
import com.android.ignite.framework.gallery.GalleryActivity;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.CourseListEntity;
import com.android.ignite.model.entity.PostListResponseEntity;
import com.android.ignite.model.entity.ShopQueryResponseEntity;
import com.android.ignite.model.entity.TagSearchResponseEntity;
import com.android.ignite.server.feed.FeedServer;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.activity.profile.ViewImagesActivity;
import com.android.ignite.ui.customView.MyLinearLayout;
import com.android.ignite.utils.BitmapUtil;
import com.android.ignite.utils.CameraUtil;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.DisplayUtil;
import com.android.ignite.utils.KeyBoardUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.URLConfig;
import com.android.ignite.utils.ViewHolder;
import com.android.ignite.utils.base.BaseActivity;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.umeng.analytics.MobclickAgent;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitBonfireActivityCopy extends BaseActivity {

    private TextView picNumView;

    private TextView shopNumView;

    private TextView courseNumView;

    private ImageView picView;

    private ImageView shopView;

    private ImageView courseView;

    private EditText titleView;
    private EditText contentView;

    private HorizontalListView picListview;

    private HorizontalListView shopListview;

    private HorizontalListView courseListview;

    private ImageView tagImg;
    private TextView tagNumTv;

    private View listViewLayoutView;

    private int clan_id;

    private MyLinearLayout rootView;

    private MyLinearLayout editLayoutView;

    private static final int maxPhotoNum = 9;

    /**
     * Maps each entry of images to its uploaded ImageItem. Keys are local file paths for new
     * photos, or server image keys for photos loaded in edit mode. An image counts as uploaded
     * only while its entry is present here. Code that writes to it synchronizes on the map,
     * because upload callbacks and dialog handlers can both touch it.
     */
    private LinkedHashMap<String, ImageItem> keys = new LinkedHashMap<String, ImageItem>();

    /**
     * Target file handed to CameraUtil.startCamera. The request-code-100 branch of
     * onActivityResult reads it back, and resets it to null if reading fails.
     */
    private File photo;

    private PicAdapter picAdapter;

    private ShopAdapter shopAdapter;

    private CourseAdapter courseAdapter;

    private ArrayList<ShopQueryResponseEntity.ShopEntity> shops = new ArrayList<ShopQueryResponseEntity.ShopEntity>();

    private ArrayList<CourseListEntity.CourseEntity> courses = new ArrayList<CourseListEntity.CourseEntity>();

    /**
     * Ordered list of the selected photos, shared with picAdapter as its backing list, so any
     * change here needs notifyDataSetChanged. An entry's index becomes the upload order used when
     * the post is built.
     */
    private ArrayList<CharSequence> images = new ArrayList<CharSequence>();

    /**
     * The four select flags record which bottom panel is open. doBarClick and the keyboard
     * listener clear all of them before the init methods redraw the icons and lists.
     */
    private boolean selectPic = false;

    private boolean selectShop = false;

    private boolean selectCourse = false;

    private boolean selectTag = false;

    /**
     * Set after a camera shot so that the global-layout listener in setPicData scrolls the photo
     * strip to its end once, then clears itself.
     */
    private boolean isScrollTo = false;

    private HorizontalListView tagListView;

    private ArrayList<TagSearchResponseEntity.TagSearchEntity> tagList;

    private QuickAdapter<TagSearchResponseEntity.TagSearchEntity> tagAdapter;

    /**
     * Server id of the post being edited; it is set only in edit mode and is sent as feed_id to
     * the edit endpoint.
     */
    private String feedId;
    /**
     * Latch that lets the feed be submitted at most once per attempt. It is cleared when
     * submitting throws or the post request finishes.
     */
    private boolean submitFeedSuccess;
    /**
     * Existing post images passed in through the intent in edit mode. Their key, width and height
     * seed both images and keys, so they are not uploaded again.
     */
    private ArrayList<PostListResponseEntity.ImageEntity> imageEntityArray;

    /**
     * Back never exits directly; it always asks for confirmation through backAlert, the same
     * dialog the cancel button uses.
     */
    @Override
    public void onBackPressed() {

        backAlert();

    }

    /**
     * Upload result for one photo: the server key, the scaled pixel size, and the index of the
     * photo in images at the moment its upload succeeded. submitFeed sorts on order but serializes
     * only key, height and width.
     */
    public class ImageItem {

        public String key;

        public int height;

        public int order;

        public int width;

        /**
         * Produces the JSON object string that submitFeed parses back into the images array. If
         * building the JSON throws, it falls back to Object.toString, which then fails to parse
         * and is skipped by submitFeed's JSONException catch.
         */
        @Override
        public String toString() {

            String result = null;

            try {

                JSONObject obj = new JSONObject();

                obj.put("key", key);

                obj.put("height", height);

                obj.put("width", width);

                result = obj.toString();

            } catch (Exception e) {

                e.printStackTrace();

                result = super.toString();

            }

            return result;

        }

    }

    /**
     * Returns true when every entry of images has a key in keys. An empty photo list therefore
     * counts as fully uploaded, and the post is sent with no images.
     */
    private boolean isAllImagesSubmited() {

        boolean result = true;

        for (CharSequence file : images) {

            if (!keys.containsKey(file)) {

                result = false;

                break;

            }

        }

        return result;

    }

    /**
     * Scales each given file with BitmapUtil.handleImage and uploads the result. With uploadFeed
     * set, it also sends the post once the last missing key arrives. The no-argument form only
     * pre-uploads photos right after they are picked.
     */
    class Task extends AsyncTask<ArrayList<String>, String, Void> {

        /**
         * When true, a successful upload may trigger submitFeed using the stored title, content
         * and isEdit. When it is false, uploads only fill keys.
         */
        private boolean uploadFeed = false;

        private String title;

        private String content;

        private boolean isEdit;

        /**
         * Used after the camera and the gallery return. The uploads fill keys early, so a later
         * submit may find everything already uploaded.
         */
        public Task() {

        }

        /**
         * Used by the submit handlers, which first collect only the images missing from keys. The
         * title and content are captured at submit time, so edits made afterwards are not sent.
         */
        public Task(boolean uploadFeed, String title, String content, boolean isEdit) {

            this.uploadFeed = uploadFeed;
            this.title = title;
            this.content = content;
            this.isEdit = isEdit;

        }

        /**
         * Called directly from doInBackground rather than through publishProgress, so this runs on
         * the worker thread. Only the upload call itself is posted to the UI thread. values holds
         * the original path, the scaled file path, the target width and the target height, in that
         * order.
         */
        @Override
        protected void onProgressUpdate(final String... values) {

            final OnComplete onComplete = new OnComplete() {

                @Override
                public void success(String key) {

                    try {

                        ImageItem imageItem = new ImageItem();

                        imageItem.key = key;

                        // order is the photo's current position in images. For example, the third
                        // picked photo gets 2, which later lets submitFeed send the images in the
                        // order they were picked.
                        imageItem.order = images.indexOf(values[0]);

                        imageItem.width = Integer.parseInt(values[2]);

                        imageItem.height = Integer.parseInt(values[3]);

                        synchronized (keys) {

                            // Storing the key and testing for completion share the keys lock, so
                            // two callbacks finishing together cannot both see the set as
                            // complete. The submitFeedSuccess latch then lets only one of them
                            // call submitFeed.
                            keys.put(values[0], imageItem);

                            // 上传动态信息
                            if (uploadFeed && isAllImagesSubmited() && !submitFeedSuccess) {
                                submitFeedSuccess = true;
                                try {
                                    if (isEdit) {
                                        submitFeed(title, content, true);
                                    } else {
                                        submitFeed(title, content, false);
                                    }
                                } catch (Exception e) {
                                    submitFeedSuccess = false;
                                    cancelDialog();
                                    e.printStackTrace();
                                }
                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

                @Override
                public void fail() {

                    // A failed upload only closes the loading dialog. Its key stays missing from
                    // keys, so the next submit will try to upload that image again.
                    super.fail();

                    cancelDialog();

                }

            };

            // FeedServer.submitFile is started from the UI thread, under the "feed" category, with
            // the scaled file, not the original one.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    FeedServer.submitFile(values[1], "feed", onComplete);

                }

            });

        }

        /**
         * Processes the files one by one. A failure on one file is logged and the loop moves on to
         * the next. In submit mode, the dialog is closed and a failure toast is shown for each
         * file that fails.
         */
        @Override
        protected Void doInBackground(ArrayList<String>... params) {

            ArrayList<String> list = params[0];

            if (list != null) {

                for (String file : list) {

                    try {

                        HashMap<String, Object> map = BitmapUtil.handleImage(file);

                        String new_file = (String) map.get("new_file");

                        int targetWidth = (Integer) map.get("targetWidth");
                        int targetHeight = (Integer) map.get("targetHeight");

                        String[] values = {
                                file, new_file, "" + targetWidth, "" + targetHeight
                        };

                        // Passes the original path first, so the callback can look it up in images
                        // and use it as the key in keys.
                        onProgressUpdate(values);

                    } catch (Exception e) {

                        e.printStackTrace();

                        // Only submit-mode tasks report failures to the user. Background
                        // pre-uploads fail silently, and the photo is simply uploaded again on
                        // submit.
                        if (uploadFeed) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cancelDialog();
                                    showToast("提交失败");
                                }
                            });
                        }

                    }

                }

            }

            return null;
        }

    }

    /**
     * 提交帖子
     *
     * @param title
     * @param images
     * @param clan_id
     * @param text
     * @param shops
     * @param classes
     * @param tags
     * @param isEdit
     */
    private void submitClanFeed(String title, String images, int clan_id, String text, JSONArray shops,
                                JSONArray classes, JSONArray tags, final boolean isEdit) {
        // Builds the request: edit sends feed_id to clan/feed/edit, and create sends clan_id to
        // clan/feed/create. title, images (a JSON string) and text are always included.
        HashMap<String, Object> param = new HashMap<String, Object>();
        String url;
        if (isEdit) {
            url = "clan/feed/edit";
            param.put("feed_id", feedId);
        } else {
            url = "clan/feed/create";
            param.put("clan_id", clan_id);
        }
        param.put("title", title);
        param.put("images", images);
        param.put("text", text);
        // The shops, classes and tags arrays are added only when they are non-empty, so a post
        // without them omits those keys entirely.
        if (shops != null && shops.length() > 0) {
            param.put("shops", shops);
        }
        if (classes != null && classes.length() > 0) {
            param.put("classes", classes);
        }
        if (tags != null && tags.length() > 0) {
            param.put("tags", tags);
        }
        // The response body is not examined. Any call that reaches onSuccess is treated as a
        // successful post, and onFinish always resets the latch and the dialog.
        MyAsyncHttpClient.post(url, param, new AHRHandler() {
            @Override
            public void onSuccess(String rawJsonData) {
                try {
                    MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_post_clan_feed");
                    // A new post raises the cached user's my_clan_feed count by one and returns to
                    // FragmentMainActivity with FEED_TYPE 202. An edit reopens PostDetailActivity
                    // for feedId instead. Both use CLEAR_TOP and finish this screen.
                    if (!isEdit) {
                        User user = Session.getUser();
                        user.setMy_clan_feed(user.getMy_clan_feed() + 1);
                        Session.setUser(user);
                        Intent intent = new Intent(baseAct, FragmentMainActivity.class);
                        intent.putExtra("FEED_TYPE", 202);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        baseAct.finish();
                    } else {
                        Intent intent = new Intent(baseAct, PostDetailActivity.class);
                        intent.putExtra("ID", feedId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        baseAct.finish();
                    }
                } catch (Exception e) {
                    submitFeedSuccess = false;
                    showToast("提交失败");
                    cancelDialog();
                }
            }

            // Runs after success or failure. Clearing submitFeedSuccess here re-arms the latch for
            // the next submit attempt.
            @Override
            public void onFinish() {
                super.onFinish();
                submitFeedSuccess = false;
                cancelDialog();
            }
        });
    }

    /**
     * Shared base for the photo, shop and course strips. It shows the backing list followed by one
     * trailing add cell, until the list reaches maxPhotoNum items.
     */
    abstract class Adapter extends BaseAdapter {

        /**
         * Holds the list passed to the constructor by reference, so the activity's images, shops
         * and courses lists and the adapters stay the same objects.
         */
        private ArrayList list = new ArrayList();

        public Adapter() {

        }

        public Adapter(ArrayList data) {

            list = data;

        }

        /**
         * Removes by index from the shared list. Callers must call notifyDataSetChanged
         * afterwards, which deleteAlert does.
         */
        public void remove(int index) {

            list.remove(index);

        }

        @Override
        public int getViewTypeCount() {

            return 2;
        }

        /**
         * Type 1 is a real item and type 0 is the trailing add cell. For example, with 3 items,
         * positions 0 to 2 are type 1 and position 3 is type 0.
         */
        @Override
        public int getItemViewType(int position) {

            int result = position < list.size() ? 1 : 0;

            return result;
        }

        /**
         * Returns the item count plus one for the add cell, except when the list already holds
         * maxPhotoNum or more. For example, 3 items give 4 cells, while 9 items give 9 cells and
         * no add cell.
         */
        @Override
        public int getCount() {

            int result = 0;

            if (list != null) {

                result = list.size();

                if (result >= maxPhotoNum) {

                    return result;

                }

            }

            // one extra cell for the "add" item
            result++;

            return result;

        }

        @Override
        public Object getItem(int position) {

            int size = list.size();

            // The position just past the last item returns a digits-only marker string. The click
            // handlers recognise the add cell by testing the view's data tag with
            // TextUtils.isDigitsOnly.
            Object result = position == size ? "2130837833" : list.get(position);

            return result;

        }

        @Override
        public long getItemId(int position) {

            return position;

        }

    }

    class PicAdapter extends Adapter {

        public PicAdapter(ArrayList data) {

            super(data);

        }

        /**
         * Inflates a layout that depends on the view type only when convertView is null. The data
         * tag on each view is what the item click handlers read.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            final String image = (String) getItem(position);

            ViewGroup.LayoutParams lp;

            if (convertView == null) {

                LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                if (getItemViewType(position) == 1) {

                    convertView = mInflater.inflate(R.layout.adapter_clan_feed_pic, parent, false);

                } else {

                    convertView = mInflater.inflate(R.layout.adapter_plus, parent, false);

                    lp = convertView.getLayoutParams();

                    // The add cell is 131.33dp tall. When it is the only cell it fills the screen
                    // width; after real items it is 125.67dp wide.
                    lp.height = DisplayUtil.dip2px(baseAct, 131.33f);

                    if (position == 0) {

                        lp.width = DisplayUtil.getScreenWidth(baseAct);

                    } else {

                        lp.width = DisplayUtil.dip2px(baseAct, 125.67f);

                    }

                    convertView.setLayoutParams(lp);

                    convertView.setTag(R.id.data, "2130837833");

                }


            }

            // Real photo cells are sized on every bind: 134.67dp wide for the first cell and
            // 122.33dp for the others. The delete button is bound to the position at bind time.
            if (getItemViewType(position) == 1) {

                lp = convertView.getLayoutParams();

                if (position == 0) {

                    lp.width = DisplayUtil.dip2px(baseAct, 134.67f);

                } else {

                    lp.width = DisplayUtil.dip2px(baseAct, 122.33f);

                }

                convertView.setLayoutParams(lp);

                ImageView imageView = ViewHolder.get(convertView, R.id.pic);

                View deleteView = ViewHolder.get(convertView, R.id.delete);

                deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        deleteAlert(picAdapter, position);

                    }

                });

                // A value containing "/" is a local file path for a newly picked photo. Anything
                // else is a server key, from edit mode, and is loaded as a 200x200 image through
                // URLConfig.
                if (image.contains("/")) {

                    Uri uri = Uri.fromFile(new File(image));

                    MyPicasso.with(baseAct).load(uri).fit().centerCrop()
                            .placeholder(R.color.place_img_color).error(R.color.place_img_color)
                            .tag(baseAct).into(imageView);

                } else {

                    MyPicasso.with(baseAct).load(URLConfig.getUrlDownloadFeedImage(image, 200, 200)).fit().centerCrop()
                            .placeholder(R.color.place_img_color).error(R.color.place_img_color)
                            .tag(baseAct).into(imageView);

                }

            }

            // Photo cells get the path or key as their tag, and the add cell gets the digits-only
            // marker, so the click handler in setPicData can tell them apart.
            convertView.setTag(R.id.data, image);

            return convertView;
        }

    }

    class ShopAdapter extends Adapter {

        public ShopAdapter(ArrayList data) {

            super(data);

        }

        /**
         * Follows the same sizing pattern as PicAdapter. Real shop cells are 286.67dp wide at
         * position 0 and 274.33dp wide after that.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewGroup.LayoutParams lp;

            if (convertView == null) {

                LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                if (getItemViewType(position) == 1) {

                    convertView = mInflater.inflate(R.layout.adapter_clan_feed_shop, parent, false);

                } else {

                    convertView = mInflater.inflate(R.layout.adapter_plus, parent, false);

                    lp = convertView.getLayoutParams();

                    lp.height = DisplayUtil.dip2px(baseAct, 131.33f);

                    if (position == 0) {

                        lp.width = DisplayUtil.getScreenWidth(baseAct);

                    } else {

                        lp.width = DisplayUtil.dip2px(baseAct, 125.67f);

                    }

                    convertView.setLayoutParams(lp);

                    convertView.setTag(R.id.data, "2130837833");

                }

            }

            if (getItemViewType(position) == 1) {

                lp = convertView.getLayoutParams();

                if (position == 0) {

                    lp.width = DisplayUtil.dip2px(baseAct, 286.67f);

                } else {

                    lp.width = DisplayUtil.dip2px(baseAct, 274.33f);

                }

                convertView.setLayoutParams(lp);

                ShopQueryResponseEntity.ShopEntity shopEntity = (ShopQueryResponseEntity.ShopEntity) getItem(position);

                ImageView imageView = ViewHolder.get(convertView, R.id.pic);

                TextView shopNameView = ViewHolder.get(convertView, R.id.shop_name);

                TextView shopAddressView = ViewHolder.get(convertView, R.id.shop_address);

                View deleteView = ViewHolder.get(convertView, R.id.delete);

                deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        deleteAlert(shopAdapter, position);

                    }

                });

                shopNameView.setText(shopEntity.shop_name);

                shopAddressView.setText(shopEntity.address);

                // Only the first shop image is shown, requested at a square size of 106.67dp in
                // pixels. A shop without images leaves whatever the recycled view last displayed.
                if (shopEntity.images != null && shopEntity.images.size() > 0) {

                    String image = shopEntity.images.get(0);

                    int width = DisplayUtil.dip2px(baseAct, 106.67f);

                    String url = URLConfig.getUrlDownloadOtherImage(image, width, width);

                    MyPicasso.with(baseAct).load(url).fit()
                            .placeholder(R.color.place_img_color).error(R.color.place_img_color)
                            .tag(baseAct).into(imageView);

                }

                // The tag holds the ShopEntity itself, so setShopData's click handler can cast it
                // and read its id.
                convertView.setTag(R.id.data, shopEntity);

            }

            return convertView;
        }

    }

    class CourseAdapter extends Adapter {

        public CourseAdapter(ArrayList data) {

            super(data);

        }

        /**
         * Uses the same layout and sizing rules as ShopAdapter. Binding is wrapped in a try block
         * because the date parsing below can throw on an unexpected time format.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewGroup.LayoutParams lp;

            if (convertView == null) {

                LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                if (getItemViewType(position) == 1) {

                    convertView = mInflater.inflate(R.layout.adapter_clan_feed_course, parent, false);

                } else {

                    convertView = mInflater.inflate(R.layout.adapter_plus, parent, false);

                    lp = convertView.getLayoutParams();

                    lp.height = DisplayUtil.dip2px(baseAct, 131.33f);

                    if (position == 0) {

                        lp.width = DisplayUtil.getScreenWidth(baseAct);

                    } else {

                        lp.width = DisplayUtil.dip2px(baseAct, 125.67f);

                    }

                    convertView.setLayoutParams(lp);

                    convertView.setTag(R.id.data, "2130837833");

                }

            }

            if (getItemViewType(position) == 1) {

                try {

                    lp = convertView.getLayoutParams();

                    if (position == 0) {

                        lp.width = DisplayUtil.dip2px(baseAct, 286.67f);

                    } else {

                        lp.width = DisplayUtil.dip2px(baseAct, 274.33f);

                    }

                    convertView.setLayoutParams(lp);

                    CourseListEntity.CourseEntity courseEntity = (CourseListEntity.CourseEntity) getItem(position);

                    TextView courseNameView = ViewHolder.get(convertView, R.id.course_name);

                    TextView shopNameView = ViewHolder.get(convertView, R.id.shop_name);

                    TextView dateNameView = ViewHolder.get(convertView, R.id.date);

                    View deleteView = ViewHolder.get(convertView, R.id.delete);

                    deleteView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            deleteAlert(courseAdapter, position);

                        }

                    });

                    courseNameView.setText(courseEntity.name);

                    shopNameView.setText(courseEntity.shop_name);

                    String time_from = courseEntity.time_from;

                    String time_to = courseEntity.time_to;

                    // time_from must match yyyy-MM-dd HH:mm:ss for sdf1.parse to succeed. The date
                    // part is shown with the short month-and-day pattern.
                    String template1 = "yyyy-MM-dd HH:mm:ss";

                    String template2 = "MM月dd日";

                    Locale defaultLocale = java.util.Locale.getDefault();

                    SimpleDateFormat sdf1 = new SimpleDateFormat(template1, defaultLocale);

                    SimpleDateFormat sdf2 = new SimpleDateFormat(template2, defaultLocale);

                    DateTime dateAndTime = new DateTime(time_from);

                    Date date_time_from = sdf1.parse(time_from);

                    // date4j's getWeekDay counts from 1 starting at Sunday, so subtracting one
                    // gives a 0 to 6 index into week_array_short.
                    int week_index = dateAndTime.getWeekDay() - 1;

                    String[] weekArray = getResources().getStringArray(R.array.week_array_short);

                    // The regex removes everything up to the last space, and then a trailing
                    // ":00". For example, a value ending in " 19:30:00" becomes "19:30", and the
                    // label ends with "19:30-21:00".
                    String _time_from = time_from.replaceAll(".* |:00$", "");

                    String _time_to = time_to.replaceAll(".* |:00$", "");

                    StringBuffer sb = new StringBuffer();

                    sb
                            .append(sdf2.format(date_time_from))
                            .append("(" + weekArray[week_index] + ")")
                            .append(_time_from + "-" + _time_to);

                    dateNameView.setText(sb.toString());

                    convertView.setTag(R.id.data, courseEntity);

                } catch (Exception e) {

                    // If formatting fails, the cell still gets the entity as its tag, so a click
                    // still opens the course detail. The date text is left as it was.
                    convertView.setTag(R.id.data, getItem(position));

                }

            }

            return convertView;
        }

    }

    /**
     * Wires the course strip: an add-cell click opens the course search, and an item click opens
     * CourseDetailActivity with course_class_id. It replaces courseAdapter each time it is called.
     */
    private void setCourceData(final ArrayList<CourseListEntity.CourseEntity> courseList) {

        courseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object obj = view.getTag(R.id.data);

                if (obj instanceof String && TextUtils.isDigitsOnly((String) obj)) {

                    addCourse();

                } else {

                    Intent intent = new Intent(getBaseContext(), CourseDetailActivity.class);

                    intent.putExtra("ID", ((CourseListEntity.CourseEntity) obj).course_class_id);

                    startActivity(intent);

                }

            }

        });

        // The anonymous subclass keeps the count badge in step with the list after every
        // notifyDataSetChanged, and reopens the panel container once there is at least one course.
        courseAdapter = new CourseAdapter(courseList) {

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                if (courses.size() == 0) {
                    courseNumView.setVisibility(View.GONE);
                } else {
                    listViewLayoutView.setVisibility(View.VISIBLE);
                    courseNumView.setVisibility(View.VISIBLE);
                    courseNumView.setText(courseList.size() + "");
                }
            }

        };

        courseListview.setAdapter(courseAdapter);

    }


    /**
     * Mirrors setCourceData for shops. The detail screen receives the shop id parsed to an int, so
     * a non-numeric id would throw inside the click handler.
     */
    private void setShopData(final ArrayList<ShopQueryResponseEntity.ShopEntity> shopList) {

        shopListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object obj = view.getTag(R.id.data);

                if (obj instanceof String && TextUtils.isDigitsOnly((String) obj)) {

                    addShop();

                } else {

                    Intent intent = new Intent(baseAct, ShopDetailActivity.class);

                    intent.putExtra("ID", Integer.parseInt(((ShopQueryResponseEntity.ShopEntity) obj).id));

                    SubmitBonfireActivityCopy.this.startActivity(intent);

                }

            }

        });

        shopAdapter = new ShopAdapter(shopList) {

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                if (shops.size() == 0) {
                    shopNumView.setVisibility(View.GONE);
                } else {
                    listViewLayoutView.setVisibility(View.VISIBLE);
                    shopNumView.setVisibility(View.VISIBLE);
                    shopNumView.setText(shopList.size() + "");
                }
            }

        };

        shopListview.setAdapter(shopAdapter);

    }

    /**
     * Wires the photo strip. An add-cell click opens the camera-or-gallery menu, and a photo click
     * opens the viewer at that position.
     */
    private void setPicData(final ArrayList<CharSequence> picList) {

        picAdapter = new PicAdapter(picList) {

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                if (images.size() == 0) {
                    picNumView.setVisibility(View.GONE);
                } else {
                    listViewLayoutView.setVisibility(View.VISIBLE);
                    picNumView.setVisibility(View.VISIBLE);
                    picNumView.setText(picList.size() + "");
                }
            }

        };

        picListview.setAdapter(picAdapter);

        picListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String image = (String) view.getTag(R.id.data);

                if (TextUtils.isDigitsOnly(image)) {

                    showMenu();

                } else {

                    viewImage(position);

                }

            }

        });

        // The listener stays registered and runs on every layout pass. It does work only when
        // isScrollTo is set and the device is in portrait.
        ViewTreeObserver treeObserver = picListview.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                final int orientation = getResources().getConfiguration().orientation;

                if (isScrollTo && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    isScrollTo = false;

                    // The one-second delay lets the strip finish laying out the new cell before
                    // scrolling. The flag is cleared first, so the layout caused by
                    // notifyDataSetChanged does not schedule the scroll again.
                    picListview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (picList.size() > 1) {
                                picAdapter.notifyDataSetChanged();
                                // This is the total width of the first cell, the later cells and
                                // the add cell. For example, with 3 photos: 131.33 + 2 × 125.67 +
                                // 122.33 = 505dp, converted to pixels.
                                int distance = DisplayUtil.dip2px(baseAct, 131.33f + (picList.size() - 1) * 125.67f + 122.33f);
                                picListview.scrollTo(distance);
                            }
                        }
                    }, 1000);
                }
            }
        });

    }

    /**
     * The result comes back with request code 355, and onActivityResult appends the returned
     * course.
     */
    private void addCourse() {

        Intent intent = new Intent(baseAct, CourseSearchActivity.class);

        intent.putExtra("FROM", "add_course");

        startActivityForResult(intent, 355);

    }

    /**
     * The result comes back with request code 352, and onActivityResult appends the returned shop.
     */
    private void addShop() {

        Intent intent = new Intent(baseAct, ShopSearchActivity.class);

        startActivityForResult(intent, 352);

    }

    /**
     * Redraws the photo toolbar icon and strip from selectPic, and the badge from images. Opening
     * a panel also shows the shared container; closing one leaves the container as it is.
     */
    private void initPic() {

        if (selectPic) {

            picView.setImageResource(R.drawable.feed_pic_press);

            picListview.setVisibility(View.VISIBLE);
            listViewLayoutView.setVisibility(View.VISIBLE);

        } else {

            picView.setImageResource(R.drawable.feed_pic_normal);

            // The photo and shop strips use INVISIBLE, so they keep their space when closed, while
            // the course and tag strips use GONE.
            picListview.setVisibility(View.INVISIBLE);

        }

        if (images != null && images.size() > 0) {

            picNumView.setText("" + images.size());
            picNumView.setVisibility(View.VISIBLE);

        } else {

            picNumView.setVisibility(View.GONE);

        }

    }

    /**
     * Builds a hint with the photo count against the limit. For example, size 4 gives the hint
     * followed by "(4/9)", and size 0 gives the bare hint.
     */
    private String getDescSummary(int size) {

        String description = "长按可以拖动排序";

        return size == 0 ? "长按可以拖动排序" : (description + "(" + size + "/" + maxPhotoNum + ")");

    }

    private void initShop() {

        if (selectShop) {

            shopView.setImageResource(R.drawable.feed_shop_press);

            shopListview.setVisibility(View.VISIBLE);
            listViewLayoutView.setVisibility(View.VISIBLE);

        } else {

            shopView.setImageResource(R.drawable.feed_shop_normal);

            shopListview.setVisibility(View.INVISIBLE);

        }

        if (shops != null && shops.size() > 0) {

            shopNumView.setText("" + shops.size());
            shopNumView.setVisibility(View.VISIBLE);

        } else {

            shopNumView.setVisibility(View.GONE);

        }

    }

    /**
     * Same pattern as initPic, for the course icon, strip and badge.
     */
    private void initCourse() {

        if (selectCourse) {

            courseView.setImageResource(R.drawable.feed_course_press);

            courseListview.setVisibility(View.VISIBLE);
            listViewLayoutView.setVisibility(View.VISIBLE);

        } else {

            courseView.setImageResource(R.drawable.feed_course_normal);

            courseListview.setVisibility(View.GONE);

        }

        if (courses != null && courses.size() > 0) {

            courseNumView.setText("" + courses.size());
            courseNumView.setVisibility(View.VISIBLE);

        } else {

            courseNumView.setVisibility(View.GONE);

        }

    }

    /**
     * The badge counts real tags only. The add cell, if present, is subtracted. For example, 3
     * tags plus the add cell give a count of 4 and a badge of 3.
     */
    private void initTag() {

        if (selectTag) {

            tagImg.setImageResource(R.drawable.article_tag_select);

            tagListView.setVisibility(View.VISIBLE);
            listViewLayoutView.setVisibility(View.VISIBLE);

        } else {

            tagImg.setImageResource(R.drawable.article_tag_normal);

            tagListView.setVisibility(View.GONE);

        }

        int tagAddNum;

        if (getAddTagPos() == -1) {
            tagAddNum = tagAdapter.getCount();
        } else {
            tagAddNum = tagAdapter.getCount() - 1;
        }

        if (tagAddNum > 0) {

            tagNumTv.setText("" + tagAddNum);
            tagNumTv.setVisibility(View.VISIBLE);

        } else {

            tagNumTv.setVisibility(View.GONE);

        }

    }

    /**
     * Shows a full-width sheet at the bottom of the screen with camera, gallery and cancel
     * choices. It clears the window's dim flag so the screen behind it stays undimmed.
     */
    private void showMenu() {

        int style = R.style.Custom_dialog_fullscreen;

        final Dialog dialog = new Dialog(baseAct, style);

        dialog.setContentView(R.layout.camera_menu);

        Window window = dialog.getWindow();

        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams p = window.getAttributes();

        p.width = WindowManager.LayoutParams.MATCH_PARENT;

        p.height = WindowManager.LayoutParams.WRAP_CONTENT;

        p.gravity = Gravity.BOTTOM;

        p.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(p);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }

        });

        dialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A loading dialog is shown before the camera starts. onPause cancels it again
                // once another activity covers this one.
                showLoadingDialog();

                // The file name uses the current time in milliseconds, so each shot gets its own
                // file in the feed image directory.
                String photo_name = "clan_" + System.currentTimeMillis() + ".jpg";

                File basePath = Config.getBaseFeedImagePath();

                photo = new File(basePath, photo_name);

                CameraUtil.startCamera(baseAct, photo);

                dialog.dismiss();

            }

        });

        dialog.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                selectPhoto();

            }

        });

        dialog.show();

    }

    @Override
    protected void setLayout() {

        setContentView(R.layout.activity_clan_fire_submit);

    }

    /**
     * Each view looked up here must exist in activity_clan_fire_submit. Later methods use these
     * fields without null checks.
     */
    @Override
    protected void findViews() {

        titleView = (EditText) findView(R.id.title);

        contentView = (EditText) findView(R.id.content);

        listViewLayoutView = findView(R.id.listView_layout);

        rootView = (MyLinearLayout) findView(R.id.root);

        editLayoutView = (MyLinearLayout) findView(R.id.editLayout);

        picView = (ImageView) findView(R.id.pic);

        picNumView = (TextView) findView(R.id.pic_num);

        shopView = (ImageView) findView(R.id.shop);

        shopNumView = (TextView) findView(R.id.shop_num);

        courseView = (ImageView) findView(R.id.course);

        courseNumView = (TextView) findView(R.id.course_num);

        picListview = (HorizontalListView) findView(R.id.pic_listview);

        shopListview = (HorizontalListView) findView(R.id.shop_listview);

        courseListview = (HorizontalListView) findView(R.id.course_listview);

        tagListView = (HorizontalListView) findView(R.id.tagListView);

        tagImg = (ImageView) findView(R.id.tagImg);

        tagNumTv = (TextView) findView(R.id.tagNumTv);

    }

    /**
     * The cancel button and the four toolbar sections go to onClick. The submit button is wired
     * separately in initDatas, depending on the mode.
     */
    @Override
    protected void setEvents() {

        findView(R.id.cancel).setOnClickListener(this);

        findViewById(R.id.shop_layout).setOnClickListener(this);

        findViewById(R.id.pic_layout).setOnClickListener(this);

        findViewById(R.id.course_layout).setOnClickListener(this);

        findViewById(R.id.tagLayout).setOnClickListener(this);

        // When the soft keyboard appears, all panels collapse and their container is hidden, so
        // the keyboard does not cover an open strip.
        rootView.addSoftKeyboardLsner(new MyLinearLayout.SoftKeyboardLsner() {

            @Override
            public void onSoftKeyboardShow() {

                listViewLayoutView.setVisibility(View.GONE);

                selectPic = false;

                selectShop = false;

                selectCourse = false;

                selectTag = false;

                initPic();

                initShop();

                initCourse();

                initTag();

            }

            @Override
            public void onSoftKeyboardHide() {

            }

        });

        // Moves the title's top margin as the edit area is dragged, at half the drag distance.
        editLayoutView.setDragListener(new MyLinearLayout.DragListener() {

            @Override
            public void drag(float distance) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();

                // The code treats Float.MIN_VALUE as a reset signal. It puts the margin back to 0
                // and closes the keyboard. The two fields are disabled and then re-enabled in
                // posted runnables, so they do not take focus during the reset.
                if (distance == Float.MIN_VALUE) {

                    lp.topMargin = 0;

                    titleView.setEnabled(false);

                    contentView.setEnabled(false);

                    KeyBoardUtils.closeKeybord(titleView, baseAct);

                    KeyBoardUtils.closeKeybord(contentView, baseAct);

                    editLayoutView.post(new Runnable() {

                        @Override
                        public void run() {

                            titleView.setEnabled(true);

                        }

                    });

                    editLayoutView.post(new Runnable() {

                        @Override
                        public void run() {

                            contentView.setEnabled(true);

                        }

                    });

                } else {

                    // The margin moves by half the distance and never goes below zero. For
                    // example, a margin of 10 with a drag of -30 gives 10 - 15 = -5, which is
                    // clamped to 0.
                    lp.topMargin = Math.max((int) (lp.topMargin + distance / 2.0), 0);

                }

            }

        });

    }

    @Override
    protected void initDatas() {

        // clan_id defaults to 0 when the intent has no ID. It is sent only when creating a post.
        clan_id = getIntent().getIntExtra("ID", 0);


        // Tag cells use entity type to decide what to show. Types 0 and -1 show a "#tag" label
        // with a delete button. Any other type, in practice type 1, is the add cell, which opens
        // AddTagActivity with request code 1.
        tagAdapter = new QuickAdapter<TagSearchResponseEntity.TagSearchEntity>(this, R.layout.adapter_feed_tag) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final TagSearchResponseEntity.TagSearchEntity item) {
                if (item.type == 0 || item.type == -1) {
                    helper.setVisible(R.id.tagLayout, true);
                    helper.setVisible(R.id.addTagImg, false);
                    helper.setText(R.id.tagNameTv, "#" + item.tag);
                    helper.setOnClickListener(R.id.deleteImg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After a tag is removed, an add cell is appended if none is left.
                            // This keeps a way to add tags once the list drops below the five-cell
                            // cap.
                            tagAdapter.remove(helper.getPosition());
                            if (getAddTagPos() == -1) {
                                TagSearchResponseEntity.TagSearchEntity entity = new TagSearchResponseEntity.TagSearchEntity();
                                entity.type = 1;
                                tagAdapter.add(entity);
                            }
                            initTag();
                        }
                    });
                } else {
                    helper.setVisible(R.id.tagLayout, false);
                    helper.setVisible(R.id.addTagImg, true);
                    helper.setOnClickListener(R.id.addTagImg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(baseAct, AddTagActivity.class), 1);
                        }
                    });
                }
            }
        };
        tagListView.setAdapter(tagAdapter);

        // Edit mode: the fields are filled from the intent extras, and title and content are
        // trimmed. Those two extras must be present, because trim is called on them directly.
        if (getIntent().getBooleanExtra("isEdit", false)) {
            titleView.setText(getIntent().getStringExtra("title").trim());
            feedId = getIntent().getStringExtra("feed_id");
            contentView.setText(getIntent().getStringExtra("content").trim());
            KeyBoardUtils.closeKeybord(titleView, baseAct);
            KeyBoardUtils.closeKeybord(contentView, baseAct);
            imageEntityArray = (ArrayList<PostListResponseEntity.ImageEntity>) getIntent().getSerializableExtra("imageEntityArray");
            tagList = (ArrayList<TagSearchResponseEntity.TagSearchEntity>) getIntent().getSerializableExtra("tagList");

            ArrayList<ShopQueryResponseEntity.ShopEntity> shop = (ArrayList<ShopQueryResponseEntity.ShopEntity>) getIntent().getSerializableExtra("shopEntity");
            ArrayList<CourseListEntity.CourseEntity> course = (ArrayList<CourseListEntity.CourseEntity>) getIntent().getSerializableExtra("classEntity");
            // Existing images go into both images and keys. isAllImagesSubmited therefore treats
            // them as uploaded, and only newly added photos are sent to FeedServer. Their order
            // stays at the default, 0.
            if (imageEntityArray != null) {
                for (int i = 0; i < imageEntityArray.size(); i++) {
                    images.add(imageEntityArray.get(i).key);
                    ImageItem imageItem = new ImageItem();

                    imageItem.key = imageEntityArray.get(i).key;
                    imageItem.height = imageEntityArray.get(i).height;
                    imageItem.width = imageEntityArray.get(i).width;

                    keys.put(imageEntityArray.get(i).key, imageItem);
                }
                setPicData(images);
            }
            // The passed list replaces the shops field, so the adapter and submitFeed work on the
            // same list the intent delivered.
            if (shop != null) {
                shops = shop;
                for (int i = 0; i < shops.size(); i++) {
                    setShopData(shops);
                }
            }

            if (course != null) {
                courses = course;
                for (int i = 0; i < courses.size(); i++) {
                    setCourceData(courses);
                }
            }

            if (tagList != null && tagList.size() > 0) {
                tagAdapter.addAll(tagList);
            }

            // Five cells is the cap. An add cell is appended only while fewer than five tags are
            // present. For example, 4 tags get an add cell, and 5 tags do not.
            if (tagAdapter.getCount() < 5) {
                TagSearchResponseEntity.TagSearchEntity entity = new TagSearchResponseEntity.TagSearchEntity();
                entity.type = 1;
                tagAdapter.add(entity);
            }

            // The edit-mode submit mirrors the R.id.submit case of onClick, but passes isEdit as
            // true to both submitFeed and Task.
            findView(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = titleView.getEditableText().toString();
                    if (TextUtils.isEmpty(title)) {
                        showToast("请输入标题");
                        return;
                    }
                    String content = contentView.getEditableText().toString();
                    // The body must be at least 10 characters. A shorter body only shows a toast,
                    // and no dialog is opened.
                    if (TextUtils.isEmpty(content) || content.length() < 10) {
                        showToast("正文内容不足10个字，多写一些会更加吸引人哦~");

                    } else {
                        showLoadingDialog();
                        // If every photo already has a key, the post is sent straight away.
                        // Otherwise only the photos missing from keys are uploaded, and the last
                        // upload callback sends the post.
                        if (isAllImagesSubmited()) {

                            try {
                                submitFeed(title, content, true);

                            } catch (Exception e) {

                                cancelDialog();

                                e.printStackTrace();

                            }

                        } else {
                            ArrayList<String> needUploadImages = new ArrayList<String>();
                            for (CharSequence file : images) {
                                if (!keys.containsKey(file)) {
                                    needUploadImages.add(file.toString());
                                }
                            }
                            new Task(true, title, content, true).execute(needUploadImages);
                        }
                    }
                }
            });
        } else {
            // Create mode: an optional tag from the intent is added first, then the add cell. This
            // keeps the add cell after any preset tag.
            String tag = getIntent().getStringExtra("tag");
            if (!TextUtils.isEmpty(tag)) {
                TagSearchResponseEntity.TagSearchEntity entity = new TagSearchResponseEntity.TagSearchEntity();
                entity.tag = tag;
                tagAdapter.add(entity);
            }
            findView(R.id.submit).setOnClickListener(this);
            TagSearchResponseEntity.TagSearchEntity entity = new TagSearchResponseEntity.TagSearchEntity();
            entity.type = 1;
            tagAdapter.add(entity);
        }

        // These calls run in both modes. They rebuild the three strip adapters over the current
        // lists and then sync every icon, strip and badge.
        setPicData(images);

        setShopData(shops);

        setCourceData(courses);

        initPic();

        initShop();

        initCourse();

        initTag();
    }

    /**
     * Returns the index of the first add cell (type 1), or -1 if there is none.
     */
    private int getAddTagPos() {
        int pos = -1;
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            TagSearchResponseEntity.TagSearchEntity entity = tagAdapter.getItem(i);
            if (entity.type == 1) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * Closes any loading dialog and the keyboard whenever the screen is covered, including while
     * the camera or a picker is open.
     */
    @Override
    protected void onPause() {

        super.onPause();

        cancelDialog();

        KeyBoardUtils.closeKeybord(titleView, baseAct);

        KeyBoardUtils.closeKeybord(contentView, baseAct);

    }

    /**
     * Asks before removing the item at the position captured when the cell was bound.
     */
    private void deleteAlert(final Adapter adapter, final int postion) {

        new CustomAlertDialog(baseAct, CustomAlertDialog.DialogStyle.ALERT).setMessage("确定要删除吗？")
                .setCustomTitle(getString(R.string.alert_title))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        // The item is read before removal so that, for photos, its path or key can
                        // also be dropped from keys. Otherwise the stale upload would stay in the
                        // map.
                        Object obj = adapter.getItem(postion);

                        adapter.remove(postion);

                        if (adapter instanceof PicAdapter) {
                            synchronized (keys) {

                                keys.remove(obj.toString());

                            }
                        }

                        adapter.notifyDataSetChanged();

                    }

                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }

                }).show();

    }

    /**
     * Confirms before leaving. Exiting calls finish without saving, and cancelling only closes the
     * dialog.
     */
    private void backAlert() {
        CustomAlertDialog alert = new CustomAlertDialog(baseAct, CustomAlertDialog.DialogStyle.ALERT);
        alert.setMessage(getStr(R.string.edit_clan_feed_cancel_confirm))
                .setCustomTitle(getString(R.string.alert_title))
                .setPositiveButton(R.string.exit_title, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        }).show();
    }

    /**
     * Canceled results are ignored. Each request code corresponds to one picker started elsewhere
     * in this class: 100 for the camera shot, 8304 for the gallery, 5412 for the image viewer, 352
     * for shops, 355 for courses and 1 for tags.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_CANCELED) {

            if (requestCode == 100) {

                try {

                    // The canonical path is both the images entry and the file given to Task, so
                    // the upload callback finds it by that exact string.
                    String path = photo.getCanonicalPath();

                    images.add(path);

                    picAdapter.notifyDataSetChanged();

                    ArrayList<String> list = new ArrayList<String>();

                    list.add(photo.getCanonicalPath());

                    // Uploading starts as soon as the photo is taken, without submitting. The post
                    // is built later, from whatever keys exist by then.
                    new Task().execute(list);

                    picAdapter.notifyDataSetChanged();

                    picListview.post(new Runnable() {
                        @Override
                        public void run() {
                            if (images.size() > 1) {

                                int distance = DisplayUtil.dip2px(baseAct, 131.33f + (images.size() - 1) * 125.67f + 122.33f);
                                picListview.scrollTo(distance);
                            }
                        }
                    });


                    // The flag, together with the simulated pic_layout click, opens the photo
                    // panel. The layout that follows then triggers the delayed scroll in
                    // setPicData.
                    SubmitBonfireActivityCopy.this.isScrollTo = true;

                    findViewById(R.id.pic_layout).performClick();

                } catch (Exception e) {

                    photo = null;

                    e.printStackTrace();

                }

            } else if (requestCode == 8304) {

                // The gallery returns the chosen paths in DATA. They are appended after the
                // current photos and pre-uploaded in one background task.
                ArrayList<String> files = data.getStringArrayListExtra("DATA");

                if (files != null) {

                    for (String file_path : files) {

                        images.add(file_path);

                    }

                    new Task().execute(files);

                    picAdapter.notifyDataSetChanged();

                    picListview.post(new Runnable() {
                        @Override
                        public void run() {
                            if (images.size() > 1) {

                                int distance = DisplayUtil.dip2px(baseAct, 131.33f + (images.size() - 1) * 125.67f + 122.33f);
                                picListview.scrollTo(distance);
                            }
                        }
                    });

                }

            } else if (requestCode == 5412) {

                // The viewer returns the paths the user removed. Each is dropped from images and,
                // under the map lock, from keys.
                ArrayList<String> files = data.getStringArrayListExtra("DATA");

                if (files != null) {

                    for (String file_path : files) {

                        images.remove(file_path);

                        synchronized (keys) {

                            keys.remove(file_path);

                        }

                    }

                    picAdapter.notifyDataSetChanged();

                }

            } else if (requestCode == 352) {

                // The shop search returns a single ShopEntity in DATA. It is appended without a
                // duplicate check, then the strip is scrolled to the right.
                ShopQueryResponseEntity.ShopEntity shopEntity = (ShopQueryResponseEntity.ShopEntity) data.getSerializableExtra("DATA");

                shops.add(shopEntity);

                shopAdapter.notifyDataSetChanged();

                int distance = DisplayUtil.dip2px(baseAct, 258.67f);
                scrollToRight(shops, shopListview, distance);

            } else if (requestCode == 355) {

                // Same as the shop case, for a CourseEntity returned by CourseSearchActivity.
                CourseListEntity.CourseEntity courseEntity = (CourseListEntity.CourseEntity) data.getSerializableExtra("DATA");

                courses.add(courseEntity);

                courseAdapter.notifyDataSetChanged();

                int distance = DisplayUtil.dip2px(baseAct, 258.67f);
                scrollToRight(courses, courseListview, distance);

            } else if (requestCode == 1) {
                // The add cell is removed before the new tag is appended, so the tag lands before
                // a fresh add cell instead of after the old one.
                int pos = getAddTagPos();
                if (pos != -1) {
                    tagAdapter.remove(getAddTagPos());
                }

                TagSearchResponseEntity.TagSearchEntity entity = (TagSearchResponseEntity.TagSearchEntity) data.getSerializableExtra("DATA");
                tagAdapter.add(entity);

                if (tagAdapter.getCount() < 5) {
                    TagSearchResponseEntity.TagSearchEntity addEntity = new TagSearchResponseEntity.TagSearchEntity();
                    addEntity.type = 1;
                    tagAdapter.add(addEntity);
                }

                tagListView.setSelection(tagAdapter.getCount());

                initTag();

                float dimension5 = getResources().getDimension(R.dimen.dimension_5);

                int size = tagAdapter.getCount();

                int distance = DisplayUtil.dip2px(baseAct, 258.67f);

                // This is the same formula as scrollToRight. For example, with 3 cells the offset
                // is 4 × 258.67dp in pixels, plus 3 × dimension_5.
                float x = (size + 1) * distance + size * dimension5;
                tagListView.scrollTo((int) x);
            }

        }
    }

    /**
     * Scrolls past the end of the strip, by one more cell width than the item count plus a gap per
     * item. For example, with 2 items and width d, x = 3d + 2 × dimension_5.
     */
    private void scrollToRight(ArrayList data, HorizontalListView listView, int distance) {

        float dimension5 = getResources().getDimension(R.dimen.dimension_5);

        int size = data.size();

        float x = (size + 1) * distance + size * dimension5;

        listView.scrollTo((int) x);
    }

    /**
     * Builds the request from the current state. Images are sorted by their recorded order, shops
     * are sent as ids, courses as course_class_ids, and tags as text with add cells skipped.
     */
    protected void submitFeed(String title, String content, boolean isEdit){

        JSONArray imagesArray = new JSONArray();

        Set<Map.Entry<String, ImageItem>> keySet = keys.entrySet();

        List<Map.Entry<String, ImageItem>> list = new ArrayList<Map.Entry<String, ImageItem>>(
                keySet);

        // Sorts by the index each image had when its upload finished. Ties, such as the order-0
        // images from edit mode, keep their map insertion order, because Collections.sort is
        // stable.
        Collections.sort(list, new Comparator<Map.Entry<String, ImageItem>>() {

            @Override
            public int compare(Map.Entry<String, ImageItem> o1, Map.Entry<String, ImageItem> o2) {

                return o1.getValue().order - o2.getValue().order;

            }

        });

        for (Map.Entry<String, ImageItem> entry : list) {

            // Only keys whose image is still in images are sent, so any key that outlived its
            // photo is left out of the post.
            if (images.contains(entry.getKey())) {

                try {

                    imagesArray.put(new JSONObject(entry.getValue().toString()));

                } catch (JSONException e1) {

                    e1.printStackTrace();

                }

            }

        }

        JSONArray shopids = new JSONArray();

        for (ShopQueryResponseEntity.ShopEntity shopEntity : shops) {

            shopids.put(shopEntity.id);

        }

        JSONArray classids = new JSONArray();

        for (CourseListEntity.CourseEntity entity : courses) {

            classids.put(entity.course_class_id);

        }

        JSONArray ja = new JSONArray();

        for (int i = 0; i < tagAdapter.getCount(); i++) {
            TagSearchResponseEntity.TagSearchEntity entity = tagAdapter.getItem(i);
            if (entity.type != 1) {
                ja.put(entity.tag);
            }
        }

        // The images array is sent as a JSON string, while shops, classes and tags are passed as
        // JSONArray objects.
        submitClanFeed(title, imagesArray.toString(), clan_id, content, shopids, classids, ja, isEdit);

    }

    /**
     * The gallery receives the current selection and the number of slots left. For example, 3
     * chosen photos give MAX = 9 - 3 = 6.
     */
    private void selectPhoto() {

        Intent intent = new Intent(baseAct, GalleryActivity.class);

        intent.putCharSequenceArrayListExtra("DATA", images);

        intent.putExtra("MAX", maxPhotoNum - images.size());

        startActivityForResult(intent, 8304);

    }

    /**
     * Opens the viewer at the tapped photo. Deletions made there come back under request code
     * 5412.
     */
    private void viewImage(int position) {

        Intent intent = new Intent(baseAct, ViewImagesActivity.class);

        intent.putExtra("DATA", images);

        intent.putExtra("POSITION", position);

        startActivityForResult(intent, 5412);

    }

    /**
     * Handles the cancel button, the four toolbar sections and, in create mode only, the submit
     * button.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {

            case R.id.cancel:

                backAlert();

                break;

            case R.id.shop_layout:
            case R.id.pic_layout:
            case R.id.course_layout:
            case R.id.tagLayout:

                doBarClick(id);

                break;

            // Create-mode submit: the title must be non-empty and the body at least 10 characters
            // before the loading dialog opens.
            case R.id.submit:

                String title = titleView.getEditableText().toString();

                if (TextUtils.isEmpty(title)) {

                    showToast("请输入标题");

                    return;

                }

                String content = contentView.getEditableText().toString();

                if (TextUtils.isEmpty(content) || content.length() < 10) {

                    showToast("正文内容不足10个字，多写一些会更加吸引人哦~");

                } else {

                    showLoadingDialog();

                    // Photos uploaded after being picked are already in keys, so a submit often
                    // finds everything present and posts at once.
                    if (isAllImagesSubmited()) {

                        try {

                            submitFeed(title, content, false);

                        } catch (Exception e) {

                            cancelDialog();

                            e.printStackTrace();

                        }

                    } else {

                        // Collects only the images with no key yet. Task sends the post once the
                        // last of these uploads succeeds.
                        ArrayList<String> needUploadImages = new ArrayList<String>();

                        for (CharSequence file : images) {

                            if (!keys.containsKey(file)) {

                                needUploadImages.add(file.toString());

                            }

                        }

                        new Task(true, title, content, false).execute(needUploadImages);

                    }

                }

                break;

        }

    }

    /**
     * Closes the keyboard and collapses every panel, then opens the chosen one. An empty section
     * jumps straight to its picker or to the photo menu.
     */
    private void doBarClick(int id) {
        KeyBoardUtils.closeKeybord(titleView, baseAct);

        KeyBoardUtils.closeKeybord(contentView, baseAct);

        selectPic = false;

        selectShop = false;

        selectCourse = false;

        selectTag = false;

        initPic();

        initShop();

        initCourse();

        initTag();

        switch (id) {

            case R.id.shop_layout:

                selectShop = true;
                initShop();
                if (shops == null || shops.size() == 0) {
                    addShop();
                }
                break;

            case R.id.pic_layout:
                selectPic = true;
                initPic();
                if (images == null || images.size() == 0) {
                    showMenu();
                }
                break;

            case R.id.course_layout:
                selectCourse = true;
                initCourse();
                if (courses == null || courses.size() == 0) {
                    addCourse();
                }

                break;
            case R.id.tagLayout:
                selectTag = true;
                initTag();
                // The tag picker opens automatically only when the tag adapter holds no cells at
                // all, including no add cell.
                if (tagAdapter.getCount() == 0) {
                    startActivityForResult(new Intent(baseAct, AddTagActivity.class), 1);

                }
                break;
        }
    }

}
