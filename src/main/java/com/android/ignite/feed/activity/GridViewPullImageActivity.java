/*
 * Shows a pull-to-refresh grid of images taken from feeds, either of a tag or of the current user,
 * and opens a feed's detail screen when an image is tapped. The first load, pull-down, pull-up and
 * the reload in onResume each post a LOAD message carrying a refresh mode and a tag or uid string,
 * and handleMessage turns that message into a GetFeedTask. The task fetches feeds off the main
 * thread and then merges them, through the static images list, into innerImages, which backs the
 * adapter. Callers can seed the static list with addAll or add before the activity starts, and
 * doDestroy clears it. With capture on, the first cell picks a photo, which goes to cropping and
 * then to the edit screen.
 */
package com.android.ignite.feed.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.activity.CropImageActivity;
import com.android.ignite.com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.android.ignite.com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.android.ignite.com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.android.ignite.com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.android.ignite.feed.bo.Feed;
import com.android.ignite.feed.bo.FeedCommentImage;
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.framework.base.AuthorizationException;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.gallery.GridViewActivity;
import com.android.ignite.framework.util.FileUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.post.activity.EditImageActivity;
import com.android.ignite.profile.bo.ProfileImage;
import com.android.ignite.register.bo.Result;
import com.android.ignite.util.Config;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class GridViewPullImageActivity extends BaseActivity {


    /**
     * Intent extra key for the list type, which is TYPE_TAG_FEED or TYPE_USER_FEED and falls back
     * to TYPE_TAG_FEED when absent.
     */
    public static final String TYPE = "TYPE";
    public static final int TYPE_TAG_FEED = 32130;
    public static final int TYPE_USER_FEED = 32140;
    /**
     * Message code handled in handleMessage: arg1 is the count, arg2 is the cursor, and obj is an
     * Object[] holding the Mode and then the tag or uid string.
     */
    public static final int LOAD = 2130;
    /**
     * Shared staging list: callers fill it before launch, doCreate copies it, onPostExecute uses
     * it as scratch space while merging, and doDestroy clears it.
     */
    public static ArrayList<ProfileImage> images = new ArrayList<ProfileImage>();
    /**
     * The only list the adapter reads, so changes to the static list show in the grid only after
     * they are copied back here.
     */
    private ArrayList<ProfileImage> innerImages = new ArrayList<ProfileImage>();
    private int type = TYPE_TAG_FEED;
    private String title;
    private PullToRefreshGridView mPullRefreshGridView;

    private ImageAdapter adapter;

    private TextView titleView;

    /**
     * When true, the grid gets an extra photo-picking cell at position 0, and every data item
     * moves up one position.
     */
    private boolean capture;


    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_grid_view_pull);
        capture = getIntent().getBooleanExtra("capture", false);
        // Seeded images are shown until the first load finishes; that load runs with
        // PULL_FROM_START, so its result replaces them.
        innerImages.addAll(images);
        title = getIntent().getStringExtra("TITLE");
        type = getIntent().getIntExtra(TYPE, TYPE_TAG_FEED);
        // The title view is bound only for a non-empty title, so setTitle does nothing otherwise.
        if (!TextUtils.isEmpty(title)) {
            titleView = (TextView) findViewById(R.id.title);
            setTitle();
        }

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        final GridView mGridView = mPullRefreshGridView.getRefreshableView();

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {


                // A pull-down starts from cursor 0, and because its mode is PULL_FROM_START,
                // onPostExecute replaces the whole list with the result.
                int count = 0;
                int cursor = 0;
                Mode currentMode = Mode.PULL_FROM_START;
                Object[] obj = new Object[2];
                obj[0] = currentMode;
                // For any type other than the two known ones, obj[1] stays null.
                if (type == TYPE_TAG_FEED)
                    obj[1] = title;
                else if (type == TYPE_USER_FEED)
                    obj[1] = "" + Session.getUid();
                baseHandler.obtainMessage(LOAD, count, cursor, obj).sendToTarget();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // With nothing loaded there is no cursor to page from, so only the refresh
                // indicator is stopped.
                if (innerImages.size() == 0) {

                    mPullRefreshGridView.onRefreshComplete();
                    return;
                }


                int count = 0;
                // Each image carries the cursor of the feed it came from (set in addAll), so the
                // next page is asked for after the last feed shown.
                int cursor = innerImages.get(innerImages.size() - 1).getCursor();
                Mode currentMode = Mode.PULL_FROM_END;
                Object[] obj = new Object[2];
                obj[0] = currentMode;
                if (type == TYPE_TAG_FEED)
                    obj[1] = title;
                else if (type == TYPE_USER_FEED)
                    obj[1] = "" + Session.getUid();
                baseHandler.obtainMessage(LOAD, count, cursor, obj).sendToTarget();
            }
        });


        findViewById(R.id.cancel).setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                if (capture && position == 0) {
                    // The id parameter is reused as a millisecond timestamp, which gives a file
                    // name of the form feed_<millis>.jpg.
                    id = System.currentTimeMillis();
                    String photo_name = "feed_" + id + ".jpg";
                    String basePath = Config.getBaseFeedImagePath().getAbsolutePath();
                    Intent intent = new Intent(getBaseContext(), GridViewActivity.class);
                    intent.putExtra("FILE_BASE_PATH", basePath);
                    intent.putExtra("FILE_FORMAT", photo_name);
                    // onActivityResult handles request code 2300 together with 100.
                    GridViewPullImageActivity.this.startActivityForResult(intent, 2300);
                } else {

                    // The item is read from the tag that getView set, not from the position, so
                    // the capture offset needs no handling here.
                    ProfileImage profileImage = (ProfileImage) view.getTag(R.id.data);
                    int feed_id = profileImage.getFeed_id();
                    Intent intent = new Intent(GridViewPullImageActivity.this, FeedDetailListActivity.class);
                    intent.putExtra("FEED_ID", feed_id);
                    // Returning from the detail screen reloads the grid only if FEED_IMAGE_DELETE
                    // is in the cache; see onResume.
                    GridViewPullImageActivity.this.startActivityForResult(intent, 2135);
                }
            }
        });

        adapter = new ImageAdapter();
        // Cells are square, with the shorter screen side split across the columns; for example,
        // 1080 by 1920 with 3 columns gives 360 by 360. Math.min picks the shorter side whichever
        // variable holds it.
        int count = getResources().getInteger(R.integer.column_count);
        int w = Config.getScreenHeight();
        int h = Config.getScreenWidth();

        int desiredHeight = Math.min(w, h) / count;
        int desiredWidth = desiredHeight;

        adapter.setItemHeight(desiredHeight);
        adapter.setItemWidth(desiredWidth);
        mGridView.setAdapter(adapter);


        int _count = 0;
        int _cursor = 0;
        Mode currentMode = Mode.PULL_FROM_START;
        Object[] obj = new Object[2];
        obj[0] = currentMode;
        if (type == TYPE_TAG_FEED)
            obj[1] = title;
        else if (type == TYPE_USER_FEED)
            obj[1] = "" + Session.getUid();
        // Initial load, built the same way as a pull-down.
        baseHandler.obtainMessage(LOAD, _count, _cursor, obj).sendToTarget();


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reload the images when a feed image was deleted meanwhile.
        if (Config.removeCache("FEED_IMAGE_DELETE") != null) {

            int count = 0;
            int cursor = 0;
            Mode currentMode = Mode.PULL_FROM_START;
            Object[] obj = new Object[2];
            obj[0] = currentMode;
            if (type == TYPE_TAG_FEED)
                obj[1] = title;
            else if (type == TYPE_USER_FEED)
                obj[1] = "" + Session.getUid();
            baseHandler.obtainMessage(LOAD, count, cursor, obj).sendToTarget();
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == LOAD) {
            int count = msg.arg1;
            int cursor = msg.arg2;
            Mode currentMode = (Mode) ((Object[]) msg.obj)[0];
            String parameter = (String) ((Object[]) msg.obj)[1];
            // The numbers are turned into strings because the task takes String parameters;
            // doInBackground parses them back.
            new GetFeedTask(currentMode).execute(parameter, "" + count, "" + cursor);


        }
    }

    /**
     * Flattens feeds into one ProfileImage per image string, each tagged with the feed id and the
     * feed's cursor; when clear is true, the existing entries are dropped first. For example, a
     * feed with two comment-image entries of 3 strings each adds 6 images. Entries whose image
     * array is null are skipped.
     */
    public static void addAll(ArrayList<Feed> _feeds, boolean clear) {
        if (clear)
            images.clear();
        for (Feed feed : _feeds) {
            int feed_id = feed.getFeed_id();
            ArrayList<FeedCommentImage> images_list = feed.getFeedCommentImages();
            for (FeedCommentImage feedcommentimage : images_list) {
                JSONArray image_array = feedcommentimage.getImages();
                if (image_array == null)
                    continue;
                int size = image_array.length();
                for (int i = 0; i < size; i++) {
                    ProfileImage image = new ProfileImage(feed_id, image_array.optString(i));
                    image.setCursor(feed.getCursor());
                    images.add(image);
                }
            }
        }
    }


    /**
     * Wraps a single feed so it goes through addAll.
     */
    public static void add(Feed feed, boolean clear) {
        ArrayList<Feed> list = new ArrayList<Feed>();
        list.add(feed);
        addAll(list, clear);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.cancel) {
            finish();
        }
    }


    /**
     * Tag lists show the image count after the title, for example "run(24)", while user lists show
     * only the title; onPostExecute calls this again after each load.
     */
    protected void setTitle() {
        // The title view is only bound when a title was passed in.
        if (titleView == null) {
            return;
        }
        if (type == TYPE_TAG_FEED) {
            titleView.setText(title + "(" + innerImages.size() + ")");
        } else {
            titleView.setText(title);
        }
    }


    @Override
    protected void doDestroy() {
        // Clearing the static list keeps this grid's images from seeding the next instance.
        images.clear();
        super.doDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop leaves nothing to do.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // The picked photo path comes in the FILE extra and is copied to the path FileUtil.getFile
        // returns; cropping then works on that copy and its result comes back with code 3. Any
        // failure is printed and the flow stops.
        if (requestCode == 100 || requestCode == 2300) {
            try {
                String photo_path = data.getStringExtra("FILE");
                String tmp = FileUtil.getFile(photo_path);
                FileUtil.copyFile(photo_path, tmp);
                startCropImage(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            // The cropped file is handed to the edit screen as a file Uri.
            String file_path = data.getStringExtra("image-path");
            editImage(file_path);
        }


    }

    private void startCropImage(String file_path) {
        Intent intent = new Intent(getBaseContext(), CropImageActivity.class);

        intent.putExtra("image-path", file_path);
        startActivityForResult(intent, 3);
    }


    private void editImage(String file) {
        Intent intent = new Intent(getBaseContext(), EditImageActivity.class);
        intent.putExtra("URI", Uri.fromFile(new File(file)));
        startActivity(intent);
    }


    class ImageAdapter extends BaseAdapter {
        private int itemWidth;
        private int itemHeight;
        private int layout = R.layout.squared_image_view;

        public ImageAdapter() {


        }

        @Override
        public int getCount() {
            // One extra cell when capture is on; for example, 10 images give 11 cells.
            int size = innerImages.size();
            if (capture) {
                size++;
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            if (capture) {
                if (i == 0)
                    return new ProfileImage(0, "" + R.drawable.add_feed_image);
                else
                    return innerImages.get(i - 1);
            }
            return innerImages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // Inflation happens only when no recycled view is given; the layout root is used as an
            // ImageView, and center crop is set once because recycled views keep it.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(getLayout(), parent, false);
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ProfileImage profileImage = (ProfileImage) getItem(i);
            int width = getItemWidth();
            int height = getItemHeight();
            // A digits-only value is a resource id, which only the capture cell has; any other
            // value is turned into a download URL sized to the cell.
            if (TextUtils.isDigitsOnly(profileImage.getImage())) {
                MyPicasso.with(context)
                        .load(Integer.parseInt(profileImage.getImage()))
                        .placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color)
                        .resize(width, height)
                        .tag(context)
                        .into(((ImageView) convertView));
            } else {
                String url = URLConfig.getUrlDownloadFeedImage(profileImage.getImage(), width, height);
                MyPicasso.with(context)
                        .load(url)
                        .placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color)
                        .resize(width, height)
                        .tag(context)
                        .into(((ImageView) convertView));
            }

            // The click listener reads this tag to find the feed behind a tapped cell.
            convertView.setTag(R.id.data, profileImage);
            return convertView;
        }


        public int getLayout() {
            return layout;
        }


        public int getItemWidth() {
            return itemWidth;
        }

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        public int getItemHeight() {
            return itemHeight;
        }

        public void setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
        }

        public void setLayout(int layout) {
            this.layout = layout;
        }
    }

    // Loads the feeds of a tag or of the user and collects their images.
    class GetFeedTask extends AsyncTask<String, Void, Result> {

        /**
         * Decides in onPostExecute whether the results replace the list (PULL_FROM_START) or are
         * appended (PULL_FROM_END).
         */
        private Mode mCurrentMode;

        public GetFeedTask(Mode mCurrentMode) {
            this.mCurrentMode = mCurrentMode;
        }

        @Override
        protected Result doInBackground(String... params) {
            int count = Integer.parseInt(params[1]);
            int cursor = Integer.parseInt(params[2]);
            Result result = new Result();
            try {

                ArrayList<Feed> feeds = new ArrayList<Feed>();

                // The server call is chosen by type; for user feeds, the uid is parsed back from
                // the string built from Session.getUid.
                if (type == TYPE_TAG_FEED) {
                    String tag = params[0];
                    feeds = FeedServer.getFeedTagFeeds(tag, count, cursor);
                } else if (type == TYPE_USER_FEED) {

                    int uid = Integer.parseInt(params[0]);
                    feeds = FeedServer.downloadUserFeed2(uid, count, cursor);
                }

                result.setResult(feeds);
            } catch (Exception e) {
                // The exception is stored in the result instead of being thrown, so onPostExecute
                // can report it on the main thread.
                result.setSuccess(false);
                result.setResult(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            // The refresh indicator is stopped whether the load succeeded or failed.
            mPullRefreshGridView.onRefreshComplete();
            if (result.isSuccess()) {
                // True for the first load, a pull-down and the onResume reload, which makes addAll
                // clear the list before adding.
                boolean z = mCurrentMode == Mode.PULL_FROM_START;

                ArrayList<Feed> result_list = (ArrayList<Feed>) result.getResult();
                // The empty-result message is posted, but the merge below still runs, so an empty
                // pull-down result empties the grid.
                if (result_list == null || result_list.size() == 0) {
                    String message = getString(R.string.no_latest_data);
                    baseHandler.obtainMessage(3333, message).sendToTarget();
                }
                // The merge goes through the static list because addAll writes only there: the
                // current images are copied in, the new ones are appended or replace them, and the
                // result is copied back. For example, 12 shown plus a pull-up page with 6 images
                // gives 18, while a pull-down returning 6 images gives 6.
                images.clear();
                images.addAll(innerImages);
                GridViewPullImageActivity.addAll(result_list, z);
                innerImages.clear();
                innerImages.addAll(images);
                setTitle();
                adapter.notifyDataSetChanged();
            } else {
                // An authorization failure posts code 1221; any other error is posted as code 3333
                // with the exception as the message object.
                if (result.getResult() instanceof AuthorizationException) {
                    baseHandler.sendEmptyMessage(1221);
                } else {
                    baseHandler.obtainMessage(3333, result.getResult()).sendToTarget();
                }
            }
        }
    }
}
