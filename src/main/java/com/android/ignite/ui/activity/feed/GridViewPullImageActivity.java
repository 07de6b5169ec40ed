/*
 * Shows a pull-to-refresh grid of square thumbnails built from feeds, either those under a tag
 * (the TITLE extra) or the current user's own. Feeds arrive through the static addAll, which turns
 * each photo feed into one cell per image and each video feed into one cell, collecting them in
 * the shared static images list. Each load goes through a LOAD message to baseHandler, then
 * GetFeedTask, whose result is merged through images into innerImages, the list the adapter reads.
 * Tapping a cell opens that feed's details, and an optional capture cell at position 0 opens the
 * camera screen.
 */
package com.android.ignite.ui.activity.feed;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.api.feed.FeedService;
import com.android.ignite.framework.base.AuthorizationException;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.gallery.SquaredImageView;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedCommentImage;
import com.android.ignite.model.bo.profile.ProfileImage;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.ui.activity.CropImageActivity;
import com.android.ignite.ui.activity.PhotoAndVideoActivity;
import com.android.ignite.ui.activity.post.EditImageActivity;
import com.android.ignite.ui.customView.pulltorefresh.library.PullToRefreshBase;
import com.android.ignite.ui.customView.pulltorefresh.library.PullToRefreshBase.Mode;
import com.android.ignite.ui.customView.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.android.ignite.ui.customView.pulltorefresh.library.PullToRefreshGridView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.FileUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.UserSession;

import java.io.File;
import java.util.ArrayList;

public class GridViewPullImageActivity extends BaseActivity {
    /**
     * Intent extra key whose int value picks TYPE_TAG_FEED or TYPE_USER_FEED; doCreate falls back
     * to TYPE_TAG_FEED when it is absent.
     */
    public static final String TYPE = "TYPE";
    public static final int TYPE_TAG_FEED = 32130;
    public static final int TYPE_USER_FEED = 32140;
    /**
     * Message code for baseHandler: arg1 carries the cursor, arg2 the page index, and obj an
     * Object[] of {Mode, tag or user id string}.
     */
    public static final int LOAD = 2130;
    /**
     * Static staging list shared with addAll: doCreate copies it into innerImages, onPostExecute
     * reuses it as scratch for each merge, and doDestroy clears it.
     */
    public static ArrayList<ProfileImage> images = new ArrayList<ProfileImage>();
    /**
     * When true, the adapter adds a camera cell at position 0, so every adapter position is one
     * ahead of its index in innerImages.
     */
    boolean capture;
    PullToRefreshGridView mPullRefreshGridView;
    ImageAdapter adapter;
    String title;
    private TextView titleView;
    /**
     * The adapter's backing list; it is replaced after each successful load with the merged
     * contents of images.
     */
    private ArrayList<ProfileImage> innerImages = new ArrayList<ProfileImage>();
    int type = TYPE_TAG_FEED;
    /** The last page of the tag's feeds loaded: a tag's feeds come by page number, a user's by cursor. */
    int tagPage = 1;

    /**
     * Wraps one feed in a list so it goes through the same conversion as addAll.
     */
    public static void add(Feed feed, boolean isRefresh) {
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        feeds.add(feed);
        addAll(feeds, isRefresh);
    }

    /**
     * With isRefresh true the static list is cleared first, so the new feeds replace it; otherwise
     * their cells are appended after the existing ones. Feeds whose type is neither 1 nor 2 add
     * nothing.
     */
    public static void addAll(ArrayList<Feed> feeds, boolean isRefresh) {

        if (isRefresh) {
            images.clear();
        }

        for (Feed feed : feeds) {
            // 图片
            if (feed.getType() == 1) {
                // Photo feed: every image in every comment-image group becomes its own type-1
                // cell, so one feed with two groups of three images yields six cells, all sharing
                // the feed id and cursor.
                int feedId = feed.getFeed_id();
                for (FeedCommentImage fci : feed.getFeedCommentImages()) {
                    ArrayList<FeedCommentImage.FeedImageEntity> imageList = fci.getImages();

                    for (int i = 0, size = imageList.size(); i < size; i++) {
                        ProfileImage pi = new ProfileImage(feedId, imageList.get(i).key);
                        pi.setType(1);
                        pi.setCursor(feed.getCursor());
                        images.add(pi);
                    }
                }
            } else if (feed.getType() == 2) {
                // Video feed: only the first video is used, and it yields exactly one cell.
                int feedId = feed.getFeed_id();
                ArrayList<Feed.VideoEntity> videes = feed.videos;
                ArrayList<String> thumbs = videes.get(0).thumbs;
                // With no thumbnails the cell keeps the video key and gets type 3, which getView
                // turns into a video-frame URL; otherwise the first thumbnail key becomes a type-2
                // cell.
                if (thumbs.size() == 0) {
                    ProfileImage pi = new ProfileImage(feedId, videes.get(0).key);
                    pi.setType(3);
                    pi.setCursor(feed.getCursor());
                    images.add(pi);
                } else {
                    ProfileImage pi = new ProfileImage(feedId, thumbs.get(0));
                    pi.setType(2);
                    pi.setCursor(feed.getCursor());
                    images.add(pi);
                }
            }

        }
    }

    /**
     * Opens the editor on the cropped file, passed as a file Uri under "URI".
     */
    private void editImage(String imagePath) {
        Intent intent = new Intent(getBaseContext(), EditImageActivity.class);
        intent.putExtra("URI", Uri.fromFile(new File(imagePath)));
        startActivity(intent);
    }

    /**
     * Request code 3 routes the crop result back to onActivityResult, which hands the path to
     * editImage.
     */
    private void startCropImage(String imagePath) {
        Intent intent = new Intent(getBaseContext(), CropImageActivity.class);
        intent.putExtra("image-path", imagePath);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void doCreate(Bundle arg0) {
        setContentView(R.layout.activity_image_grid_view_pull);
        capture = getIntent().getBooleanExtra("capture", false);
        // Seeds the grid with whatever the static list already holds, so cells are shown before
        // the first load returns.
        innerImages.addAll(images);
        title = getIntent().getStringExtra("TITLE");
        type = getIntent().getIntExtra(TYPE, TYPE_TAG_FEED);

        if (!TextUtils.isEmpty(title)) {
            titleView = ((TextView) findViewById(R.id.title));
            setTitle();
        }
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        GridView gridView = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pulling down asks for page 1 at cursor 0 in start mode, which makes
                // onPostExecute replace the cells instead of appending.
                Mode mode = Mode.PULL_FROM_START;
                // 第一页
                baseHandler.obtainMessage(LOAD, 0, 1,
                        new Object[]{mode, type == TYPE_TAG_FEED ? title : type == TYPE_USER_FEED ? UserSession.getUserId() + "" : null}).sendToTarget();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                // With no cells there is no page or cursor to continue from, so the pull just
                // ends.
                if (innerImages.size() == 0) {
                    mPullRefreshGridView.onRefreshComplete();
                } else {
                    // For a tag, if tagPage is 2 this asks for page 3 and onPostExecute then
                    // stores 3; for a user, the last cell's cursor is sent on.
                    int pageIndex = type == TYPE_TAG_FEED ? tagPage + 1 : innerImages.get(innerImages.size() - 1).getCursor();
                    Mode mode = Mode.PULL_FROM_END;
                    // arg1 reaches GetFeedTask as the cursor and arg2 as the page index. Here arg2
                    // holds the tag's next page, or the last cell's cursor for a user's feeds.
                    baseHandler.obtainMessage(LOAD, 0, pageIndex,
                            new Object[]{mode, type == TYPE_TAG_FEED ? title : type == TYPE_USER_FEED ? UserSession.getUserId() + "" : null})
                            .sendToTarget();
                }

            }

        });
        findViewById(R.id.cancel).setOnClickListener(this);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The capture cell exists only when capture is set; every other position maps to a
                // feed cell through adapter.getItem, which handles the offset.
                if (capture && position == 0) {
                    startActivity(new Intent(GridViewPullImageActivity.this, PhotoAndVideoActivity.class));
                } else {
                    int feedId = ((ProfileImage) adapter.getItem(position)).getFeed_id();
                    Intent intent = new Intent(GridViewPullImageActivity.this, FeedDetailListActivity.class);
                    intent.putExtra("FEED_ID", feedId);
                    startActivityForResult(intent, FeedDetailListActivity.RESPONSE_CODE);
                }
            }
        });
        adapter = new ImageAdapter();
        int column = getResources().getInteger(R.integer.column_count);
        // Cells are square, sized from the shorter screen side: for example 1080 divided by 3
        // columns gives 360 pixels for both width and height, which getView passes to the image
        // URLs and resize.
        int h = Math.min(Config.getScreenHeight(), Config.getScreenWidth()) / column;
        adapter.setItemHeight(h);
        adapter.setItemWidth(h);
        gridView.setAdapter(adapter);

        // First load on creation, same request as a pull-down.
        Mode mode = Mode.PULL_FROM_START;
        // 第一页
        baseHandler.obtainMessage(LOAD, 0, 1,
                new Object[]{mode, type == TYPE_TAG_FEED ? title : type == TYPE_USER_FEED ? UserSession.getUserId() + "" : null}).sendToTarget();
    }

    @Override
    protected void doDestroy() {
        // Clears the shared static list so its cells do not appear in the next grid that is
        // opened.
        images.clear();
        super.doDestroy();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Runs the load on a background task; the cursor and page are turned into strings because
        // GetFeedTask takes String parameters and parses them back.
        if (msg.what == LOAD) {
            int cursor = msg.arg1;
            int pageIndex = msg.arg2;
            Mode currentMode = (Mode) ((Object[]) msg.obj)[0];

            String tag = (String) ((Object[]) msg.obj)[1];
            new GetFeedTask(currentMode).execute(tag, cursor + "", pageIndex + "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns before data is read, so the branches below can assume data is
        // present.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Results for codes 100 and 2300 carry a file path under "FILE"; the file is copied to a
        // generated path and the copy is cropped, and any failure is only printed.
        if (requestCode == 100 || requestCode == 2300) {
            try {
                String imagePath = data.getStringExtra("FILE");
                String newPath = FileUtils.generateImagePath(imagePath);
                FileUtils.copyFile(imagePath, newPath);
                startCropImage(newPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            // The crop screen's result returns the path under "image-path", which then goes to the
            // editor.
            String imagePath = data.getStringExtra("image-path");
            editImage(imagePath);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cancel) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null value from Config.removeCache for "FEED_IMAGE_DELETE" makes the grid reload
        // from page 1 on return.
        boolean isRefresh = Config.removeCache("FEED_IMAGE_DELETE") != null;
        if (isRefresh) {
            Mode mode = Mode.PULL_FROM_START;
            // 第一页
            baseHandler.obtainMessage(LOAD, 0, 1,
                    new Object[]{mode, type == TYPE_TAG_FEED ? title : type == TYPE_USER_FEED ? UserSession.getUserId() + "" : null}).sendToTarget();
        }
    }

    /**
     * Tag grids show the cell count after the title, for example "sunset(12)", counting
     * innerImages only and not the capture cell.
     */
    protected void setTitle() {
        if (type == TYPE_TAG_FEED) {
            titleView.setText(title + "(" + innerImages.size() + ")");
        } else {
            titleView.setText(title);
        }
    }

    /**
     * Fetches one page of feeds off the main thread and merges them into the grid, replacing the
     * cells in start mode and appending in end mode.
     */
    class GetFeedTask extends AsyncTask<String, Void, Result> {

        private Mode mCurrentMode;
        /**
         * The page index of this request, kept so onPostExecute can store it in tagPage.
         */
        private int mPageIndex;

        public GetFeedTask(Mode currentMode) {
            mCurrentMode = currentMode;
        }

        @Override
        protected Result doInBackground(String... params) {
            // params are {tag or user id, cursor, page index}, in the order handleMessage passes
            // them.
            int cursor = Integer.parseInt(params[1]);
            int pageIndex = Integer.parseInt(params[2]);
            mPageIndex = pageIndex;
            Result result = new Result();
            try {
                ArrayList<Feed> feeds = new ArrayList<Feed>();
                // For a type that is neither tag nor user, the empty list is returned and the
                // merge adds nothing.
                if (type == TYPE_TAG_FEED) {
                    feeds = FeedService.getFeedsByTag(params[0], cursor, pageIndex);
                } else if (type == TYPE_USER_FEED) {
                    feeds = FeedService.getUserFeeds(Integer.parseInt(params[0]), cursor, pageIndex);
                }
                result.setResult(feeds);
            } catch (Exception e) {
                // The exception becomes the result so onPostExecute can tell authorization
                // failures from other errors.
                result.setSuccess(false);
                result.setResult(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            // The refresh indicator is stopped first so it ends on both success and failure.
            mPullRefreshGridView.onRefreshComplete();
            if (result.isSuccess()) {
                boolean isStartMode = mCurrentMode == Mode.PULL_FROM_START;
                ArrayList<Feed> feeds = (ArrayList<Feed>) result.getResult();
                // For user feeds this stores the cursor that was sent, but tagPage is only read
                // for tag feeds.
                tagPage = mPageIndex;
                // An empty page only shows a toast; the merge still runs, so an empty start-mode
                // load clears the grid.
                if (feeds == null || feeds.size() == 0) {
                    String message = getString(R.string.no_latest_data);
                    baseHandler.obtainMessage(TOAST, message).sendToTarget();
                }
                // Loads the current cells into the static list so addAll can clear it (start mode)
                // or append to it (end mode), then copies the result back into innerImages.
                images.clear();
                images.addAll(innerImages);
                GridViewPullImageActivity.addAll(feeds, isStartMode);
                innerImages.clear();
                innerImages.addAll(images);

                setTitle();
                adapter.notifyDataSetChanged();
            } else {
                // Authorization failures get their own message (LOGIN). Every other error is passed
                // to TOAST together with the exception.
                if (result.getResult() instanceof AuthorizationException) {
                    baseHandler.sendEmptyMessage(LOGIN);
                } else
                    baseHandler.obtainMessage(TOAST, result.getResult()).sendToTarget();
            }
        }
    }

    /**
     * Turns innerImages into square thumbnail views, using the size set in doCreate, plus the
     * optional capture cell.
     */
    class ImageAdapter extends BaseAdapter {
        private int itemHeight;
        private int itemWidth;

        public ImageAdapter() {
        }

        @Override
        public int getCount() {
            int length = innerImages.size();
            return capture ? length + 1 : length;
        }

        @Override
        public Object getItem(int position) {
            // With capture on, position 0 is a fixed cell whose image is a digits-only string, and
            // position n maps to innerImages index n - 1.
            if (capture)
                return position == 0 ? new ProfileImage(0, "2130837629") : innerImages.get(position - 1);
            return innerImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Context context = parent.getContext();
            // Views are reused: a new view is inflated only when none is recycled, and its holder
            // is kept in the tag so later calls skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.squared_image_video_view, parent, false);
                holder.imageView = (SquaredImageView) convertView.findViewById(R.id.image);
                holder.iv_vedio_icon = (ImageView) convertView.findViewById(R.id.video_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ProfileImage entry = (ProfileImage) getItem(position);

            int w = getItemWidth();
            int h = getItemHeight();

            // Types 2 and 3 come from video feeds, so their cells show the play icon; others hide
            // it so a recycled view does not keep it.
            if (entry.getType() == 2 || entry.getType() == 3) {
                holder.iv_vedio_icon.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vedio_icon.setVisibility(View.GONE);
            }

            // A digits-only image string is parsed as an int and loaded as a resource id rather
            // than a URL.
            if (TextUtils.isDigitsOnly(entry.getImage())) {
                MyPicasso
                        .getInstance(context)
                        .load(Integer.parseInt(entry.getImage()))
                        .placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color).resize(w, h)
                        .tag(context).into(holder.imageView);
            } else {
                String url = null;
                // Type-3 cells hold a video key, not an image key, so they use the video-frame
                // URL; thumbnails of any other type use the thumbnail URL.
                if (entry.getType() == 3) {
                    url = ApiUrls.getVideoFrameUrl(entry.getImage(), w, h);
                } else {
                    url = ApiUrls.getThumbnailUrl(entry.getImage(), w, h);
                }
                MyPicasso.getInstance(context)
                        .load(url)
                        .placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color).resize(w, h)
                        .tag(context).into(holder.imageView);
            }

            return convertView;
        }

        public int getItemHeight() {
            return itemHeight;
        }

        public void setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
        }

        public int getItemWidth() {
            return itemWidth;
        }

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        /**
         * Holds the two child views found once per inflated cell.
         */
        class ViewHolder {
            SquaredImageView imageView;
            ImageView iv_vedio_icon;
        }
    }

}
