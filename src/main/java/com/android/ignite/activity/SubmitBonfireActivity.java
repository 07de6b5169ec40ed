/*
 * Runs a screen for writing a post in a clan: a title, a body, up to nine photos, and any number
 * of linked shops and courses. Photos come from the camera or the gallery and are added to images.
 * A Task shrinks each photo with BitmapUtil and uploads it through FeedServer.submitFile, then
 * stores the returned key in keys under the original path. On submit, the post is sent at once if
 * every photo already has a key. Otherwise the missing photos are uploaded, and the callback that
 * completes the set calls submitFeed, guarded by submitFeedSuccess. Three horizontal lists share
 * one adapter base that adds a trailing add cell, and onActivityResult sends each child screen's
 * result to the right list by request code.
 */
package com.android.ignite.activity;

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
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.course.activity.CourseDetailActivity;
import com.android.ignite.customView.MyLinearLayout;
import com.android.ignite.entity.CourseListEntity;
import com.android.ignite.entity.ShopQueryResponseEntity;
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.framework.gallery.GalleryActivity;
import com.android.ignite.framework.util.BitmapUtil;
import com.android.ignite.framework.util.CameraUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.profile.activity.ViewImagesActivity;
import com.android.ignite.util.Config;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.KeyBoardUtils;
import com.android.ignite.util.URLConfig;
import com.android.ignite.util.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitBonfireActivity extends BaseActivity {

    /**
     * Base for the three list adapters. The constructor keeps a reference to the list it is given
     * (images, shops or courses), so remove changes the activity's own list and the badge counts
     * that read it.
     */
    abstract class Adapter extends BaseAdapter {
        private ArrayList<?> list = new ArrayList();

        public void remove(int index) {
            list.remove(index);
        }

        public Adapter(){}
        public Adapter(ArrayList<?> data){
            list = data;
        }

        @Override
        public int getViewTypeCount() {
            // Type 1 is a real item and type 0 is the trailing add cell, so recycled views of one
            // layout are never bound as the other.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int l = list.size();
            // Only the single extra slot after the data can be at or past the list size, so only
            // that slot gets type 0.
            return position < l ? 1 : 0;
        }

        @Override
        public int getCount() {
            int l = list.size();
            // The add cell is shown only while there are fewer than maxPhotoNum items. For
            // example, 3 photos give a count of 4 and 9 photos give 9 with no add cell. Shops and
            // courses share the same cap.
            if (l < maxPhotoNum) {
                l++;
            }

            return l;
        }

        @Override
        public Object getItem(int position) {
            int l = list.size();
            // The slot just after the data returns a digit-only marker string. The click listeners
            // test the view tag with isDigitsOnly to tell that cell from a real item.
            return position == l ? "2130837746" : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public abstract View getView(final int position, View convertView, ViewGroup parent) ;
    }
    class PicAdapter extends Adapter{
        public PicAdapter(ArrayList<?> data){
            super(data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holds a file path for a photo cell, or the marker string for the add cell.
            String path = (String) getItem(position);
            // A view is inflated only when no recycled one is passed in. The add cell's height,
            // width and marker tag are set only here, at inflation.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (getItemViewType(position) == 1) {
                    convertView = mInflater.inflate(R.layout.adapter_clan_feed_pic, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.adapter_plus, parent, false);
                    ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                    lp.height = DisplayUtil.dip2px(baseAct, 131.33f);
                    // At position 0 the add cell is the only item, so it spans the screen width.
                    // After real items it takes a fixed width.
                    if (position == 0) {
                        lp.width = DisplayUtil.getScreenWidth(baseAct);
                    } else {
                        lp.width = DisplayUtil.dip2px(baseAct, 125.67f);
                    }

                    convertView.setLayoutParams(lp);
                    convertView.setTag(R.id.data, "2130837746");
                }

            }

            // The width is set again on every bind because a recycled photo view can move between
            // the first position and a later one.
            if (getItemViewType(position) == 1) {
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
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
                    public void onClick(View view) {
                        // The position is captured at bind time. Deleting calls
                        // notifyDataSetChanged, which rebinds the remaining cells with their new
                        // positions.
                        deleteAlert(picAdapter, position);

                    }
                });
                // The image is loaded from the local file, cropped to fill the cell. The
                // placeholder colour is shown while loading or on error.
                Uri uri = Uri.fromFile(new File(path));
                MyPicasso.with(baseAct).load(uri)
                        .fit().centerCrop()
                        .placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color).tag(baseAct)
                        .into(imageView);

            }
            // The click listener reads this tag. The marker string opens the photo menu, and a
            // path opens the viewer.
            convertView.setTag(R.id.data, path);

            return convertView;
        }
    }

    class ShopAdapter extends Adapter{
        public ShopAdapter(ArrayList<?> data){
            super(data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (getItemViewType(position) == 1) {
                    convertView = mInflater.inflate(R.layout.adapter_clan_feed_shop, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.adapter_plus, parent, false);
                    ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                    lp.height = DisplayUtil.dip2px(baseAct, 131.33f);
                    if (position == 0) {
                        lp.width = DisplayUtil.getScreenWidth(baseAct);
                    } else {
                        lp.width = DisplayUtil.dip2px(baseAct, 125.67f);
                    }

                    convertView.setLayoutParams(lp);
                    convertView.setTag(R.id.data, "2130837746");
                }

            }

            if (getItemViewType(position) == 1) {
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                if (position == 0) {
                    lp.width = DisplayUtil.dip2px(baseAct, 286.67f);
                } else {
                    lp.width = DisplayUtil.dip2px(baseAct, 274.33f);
                }
                convertView.setLayoutParams(lp);

                // Real shop cells hold ShopEntity items. The shop list reads the tag set below and
                // passes this entity's id to ShopDetailActivity.
                ShopQueryResponseEntity.ShopEntity shopEntity = (ShopQueryResponseEntity.ShopEntity)getItem(position);
                ImageView imageView = ViewHolder.get(convertView, R.id.pic);
                TextView shopNameView = ViewHolder.get(convertView,R.id.shop_name);
                TextView shopAddressView = ViewHolder.get(convertView,R.id.shop_address);
                View deleteView = ViewHolder.get(convertView, R.id.delete);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteAlert(shopAdapter, position);

                    }
                });
                shopNameView.setText(shopEntity.shop_name);
                shopAddressView.setText(shopEntity.address);
                // A thumbnail is requested only when the shop has at least one image. It uses the
                // first image, sized as a 106.67dp square.
                if(shopEntity.images!=null&&shopEntity.images.size()>0){
                    String image = shopEntity.images.get(0);
                    int width = DisplayUtil.dip2px(baseAct,106.67f);
                    String url = URLConfig.getUrlDownloadOtherImage(image,width,width);
                    MyPicasso.with(baseAct).load(url)
                            .fit()
                            .placeholder(R.color.place_img_color)
                            .error(R.color.place_img_color).tag(baseAct)
                            .into(imageView);
                }

                convertView.setTag(R.id.data, shopEntity);

            }
            return convertView;
        }
    }

    class CourseAdapter extends Adapter {
        public CourseAdapter(ArrayList<?> data) {
            super(data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (getItemViewType(position) == 1) {
                    convertView = mInflater.inflate(R.layout.adapter_clan_feed_course, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.adapter_plus, parent, false);
                    ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                    lp.height = DisplayUtil.dip2px(baseAct, 131.33f);
                    if (position == 0) {
                        lp.width = DisplayUtil.getScreenWidth(baseAct);
                    } else {
                        lp.width = DisplayUtil.dip2px(baseAct, 125.67f);
                    }

                    convertView.setLayoutParams(lp);
                    convertView.setTag(R.id.data, "2130837746");
                }

            }

            if (getItemViewType(position) == 1) {
                // All formatting is wrapped so that a missing or badly formed time still tags the
                // cell with its course. That lets a tap open the course details even if the date
                // text was not set.
                try {
                    ViewGroup.LayoutParams lp = convertView.getLayoutParams();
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
                        public void onClick(View view) {
                            deleteAlert(courseAdapter, position);

                        }
                    });
                    courseNameView.setText(courseEntity.name);
                    shopNameView.setText(courseEntity.shop_name);
                    String time_from = courseEntity.time_from;
                    String time_to = courseEntity.time_to;
                    // time_from is parsed in this full pattern, and the date is shown as month and
                    // day.
                    String template1 = "yyyy-MM-dd HH:mm:ss";
                    String template2 = "MM月dd日";
                    Locale defaultLocale = Locale.getDefault();
                    SimpleDateFormat sdf1 = new SimpleDateFormat(template1, defaultLocale);
                    SimpleDateFormat sdf2 = new SimpleDateFormat(template2, defaultLocale);
                    DateTime dateAndTime = new DateTime(time_from);
                    Date date_time_from = sdf1.parse(time_from);
                    // getWeekDay gives 1 to 7, so subtracting 1 gives a 0-based index into the
                    // short weekday array.
                    int week_index = dateAndTime.getWeekDay() - 1;
                    String weekArray[] = getResources().getStringArray(R.array.week_array_short);

                    // The regex removes everything up to the last space and a trailing ":00". For
                    // example, a value ending in " 19:30:00" becomes "19:30", so the line reads as
                    // month-day(weekday)19:30-21:00.
                    String _time_from = time_from.replaceAll(".* |:00$", "");
                    String _time_to = time_to.replaceAll(".* |:00$", "");
                    StringBuffer sb = new StringBuffer();
                    sb.append(sdf2.format(date_time_from))
                            .append("(" + weekArray[week_index] + ")")
                            .append(_time_from + "-" + _time_to);
                    dateNameView.setText(sb.toString());
                    convertView.setTag(R.id.data, courseEntity);
                } catch (Exception e) {
                    convertView.setTag(R.id.data, getItem(position));
                }
            }
            return convertView;
        }
    }

    /**
     * Upload result for one photo. key, width and height go into the post's images JSON. order is
     * used only to sort the entries in submitFeed and is left out of toString.
     */
    public class ImageItem{
        public String key;
        public int width;
        public int height;
        public int order;

        @Override
        public String toString() {
            // Produces the JSON object that submitFeed parses back with new JSONObject, so the
            // exact output format matters.
            String rt;
            try{
                JSONObject obj = new JSONObject();
                obj.put("key", key);
                obj.put("height", height);
                obj.put("width", width);

                rt = obj.toString();
            }catch (Exception e){
                e.printStackTrace();
                // The fallback is Object's default string, which is not JSON, so submitFeed's
                // parse would throw and the caller's catch block would run.
                rt = super.toString();
            }
            return rt;
        }
    }

    /**
     * Shrinks and uploads a list of original photo paths. Each progress value array holds the
     * original path, the processed file path, the target width and the target height.
     */
    class Task extends AsyncTask<ArrayList<String>,String,Void>{
        private String title;
        private String content;
        /**
         * This is true only when the task is started by the submit button. In that case the
         * callback that completes the set of keys also sends the post.
         */
        private boolean uploadFeed = false;
        public Task(){}
        public Task(boolean uploadFeed,String title,String content){
            this.uploadFeed = uploadFeed;
            this.title = title;
            this.content = content;
        }
        @Override
        protected void onProgressUpdate(final String... values) {
            // Runs once per uploaded file with the server key. It records the key under the
            // original path, so isAllImagesSubmited and submitFeed can match it against images.
            final OnComplete onComplete = new OnComplete() {
                @Override
                public void success(String key) {
                    try {
                        ImageItem imageItem = new ImageItem();
                        imageItem.key = key;
                        // order is the photo's current index in images when its upload finishes,
                        // and submitFeed sorts by it.
                        imageItem.order = images.indexOf(values[0]);
                        imageItem.width = Integer.parseInt(values[2]);
                        imageItem.height = Integer.parseInt(values[3]);

                        // keys is locked because deleteAlert and onActivityResult also change it.
                        synchronized (keys){
                            keys.put(values[0],imageItem);
                            // submitFeedSuccess is set before posting, so a later callback that
                            // also sees every key present does not post a second time. It is reset
                            // on an exception here, or in the request's onFinish.
                            if(uploadFeed&&isAllImagesSubmited()&&!submitFeedSuccess) {
                                submitFeedSuccess = true;
                                try {
                                    //提交
                                    submitFeed(title, content);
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
                    super.fail();
                    cancelDialog();
                }
            };

            // The upload is started on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FeedServer.submitFile(values[1], "feed", onComplete);
                }
            });

        }

        @Override
        protected Void doInBackground(ArrayList<String>... params) {

            // Only the first list passed to execute is processed.
            ArrayList<String> list = params[0];
            if(list!=null){
                for (final String file : list) {
                    try {
                        // handleImage returns a map with the keys new_file, targetWidth and
                        // targetHeight. These are copied into the progress values in the order
                        // that onProgressUpdate reads.
                        HashMap<String, Object> map = BitmapUtil.handleImage(file);
                        String new_file = (String) map.get("new_file");
                        int targetWidth = (Integer) map.get("targetWidth");
                        int targetHeight = (Integer) map.get("targetHeight");
                        String values[] = {file,new_file,""+targetWidth,""+targetHeight};

                        // onProgressUpdate is called directly here rather than through
                        // publishProgress, so it runs on this worker thread. Only the submitFile
                        // call inside it is posted to the UI thread.
                        onProgressUpdate(values);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure on one file does not stop the loop. The loading dialog is
                        // closed only when this task was started by submit.
                        if (uploadFeed) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cancelDialog();
                                }
                            });
                        }
                    }

                }
            }

            return null;
        }
    }

    private EditText titleView;
    private EditText contentView;
    private MyLinearLayout rootView;
    private File photo;
    /**
     * Caps the number of photos, and also the number of items in any list before its add cell
     * disappears. selectPhoto uses it to compute how many more photos the gallery may return.
     */
    private static final int maxPhotoNum = 9;
    private PicAdapter picAdapter;
    private ShopAdapter shopAdapter;
    private HorizontalListView picListview;
    private HorizontalListView shopListview;
    private View listViewLayoutView;
    private MyLinearLayout editLayoutView;

    /**
     * Maps each original photo path to its upload result. Entries can outlive their photo in
     * images, so submitFeed keeps only the paths that are still present.
     */
    private LinkedHashMap<String,ImageItem> keys = new LinkedHashMap<String, ImageItem>();
    /**
     * True while a post request is being made, so the submit path cannot post twice.
     */
    private boolean submitFeedSuccess;
    private ImageView picView;
    private TextView picNumView;
    private ImageView shopView;
    private TextView shopNumView;
    private int clan_id;
    private ArrayList<ShopQueryResponseEntity.ShopEntity> shops = new ArrayList<ShopQueryResponseEntity.ShopEntity>();
    private ArrayList<CourseListEntity.CourseEntity> courses = new ArrayList<CourseListEntity.CourseEntity> ();
    /**
     * Photo paths in the order shown. picAdapter shares this list, and it is passed to the gallery
     * and the image viewer.
     */
    private ArrayList<CharSequence> images = new ArrayList<CharSequence>();
    /**
     * Tab selection flags. onClick sets exactly one of the three to true before refreshing all
     * three tabs.
     */
    private boolean selectPic = false;
    private boolean selectShop = false;
    private boolean selectCourse = false;
    private HorizontalListView courseListview;
    private CourseAdapter courseAdapter;
    private ImageView courseView;
    private TextView courseNumView;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each tab closes the keyboard, selects itself and refreshes all three tabs so the
            // other two show as not selected. If its list is empty, it goes straight to its add
            // flow.
            case R.id.pic_layout:
                    KeyBoardUtils.closeKeybord(titleView, baseAct);
                    KeyBoardUtils.closeKeybord(contentView, baseAct);
                selectPic = true;
                selectShop = false;
                selectCourse = false;
                initPic();
                initShop();
                initCourse();
                if(images==null||images.size()==0){
                    showMenu();
                }

                break;
            case R.id.shop_layout:
                    KeyBoardUtils.closeKeybord(titleView, baseAct);
                    KeyBoardUtils.closeKeybord(contentView, baseAct);
                selectPic = false;
                selectShop = true;
                selectCourse = false;
                initPic();
                initShop();
                initCourse();
                if(shops==null||shops.size()==0){
                    addShop();
                }

                break;
            case R.id.course_layout:
                    KeyBoardUtils.closeKeybord(titleView, baseAct);
                    KeyBoardUtils.closeKeybord(contentView, baseAct);
                selectPic = false;
                selectShop = false;
                selectCourse = true;
                initPic();
                initShop();
                initCourse();
                if(courses==null||courses.size()==0){
                    addCourse();
                }

                break;
            case R.id.cancel:
                backAlert();
                break;
            // The title must not be empty and the body must have at least 10 characters. Otherwise
            // a toast is shown and nothing is sent.
            case R.id.submit:
                String title = titleView.getEditableText().toString();
                if(TextUtils.isEmpty(title)){
                    showToast("请输入标题");
                    return;
                }

                String content = contentView.getEditableText().toString();

                if (TextUtils.isEmpty(content)||content.length()<10) {

                    showToast("正文内容不足10个字，多写一些会更加吸引人哦~");
                    return;
                }
                // The loading dialog is shown before branching. It is closed by the post's
                // onFinish, by an upload failure, or by an exception.
                showLoadingDialog();
                if(isAllImagesSubmited()){
                    try {
                        //提交
                        submitFeed(title, content);
                    } catch (Exception e) {
                        cancelDialog();

                        e.printStackTrace();

                    }
                }else{
                    // Only photos without a key are uploaded, so photos already uploaded after
                    // picking are not sent again.
                    ArrayList<String> needUploadImages = new ArrayList<String>();

                    for (CharSequence sequence:images){
                        if(!keys.containsKey(sequence)){
                            needUploadImages.add(sequence.toString());
                        }
                    }

                    new Task(true,title,content).execute(needUploadImages);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        backAlert();
    }

    /**
     * Returns true when every path in images has a key. It also returns true when images is empty,
     * so a post with no photos is sent at once.
     */
    private boolean isAllImagesSubmited(){
        boolean rt = true;
        for (CharSequence sequence:images){
            if(!keys.containsKey(sequence)){
                rt = false;
                break;
            }
        }
        return rt;

    }

    /**
     * 圈子动态新建
     *
     * @param title 标题
     * @param text 内容
     * @param clan_id
     * @param images 图片信息 JSON 字符串
     *  @param shops 店铺ID列表 array
     *  @param classes 课程ID列表  array
     */
    private void submitClanFeed(String title,String images,int clan_id,String text,JSONArray shops,JSONArray classes) {
        // Posts the feed. The shops and classes fields are added only when their arrays are not
        // empty.
        String url = "clan/feed/create";
        HashMap<String,Object> param = new HashMap<String,Object>();
        param.put("title",title);
        param.put("images",images);
        param.put("clan_id",clan_id);
        param.put("text", text);
        if(shops!=null&&shops.length()>0){
            param.put("shops", shops);
        }

        if(classes!=null&&classes.length()>0){
            param.put("classes", classes);
        }

        MyAsyncHttpClient.post(url,param,new AHRHandler(){
            @Override
            public void onSuccess(String data) {
                // On success, sets the cached clan refresh flag, records an analytics event, and
                // reads data.id from the response. It then opens PostDetailActivity with the id as
                // a string and closes this screen.
                try {

                    Config.putCache("CLAN_DETAIL_REFRESH", true);

                    MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_post_clan_feed");

                    showToast(R.string.submit_clan_feed_success);
                    JSONObject obj = new JSONObject(data);
                    JSONObject dataObj = obj.getJSONObject("data");
                    int id = dataObj.getInt("id");
                    Intent intent = new Intent(getBaseContext(),PostDetailActivity.class);
                    intent.putExtra("ID",""+id);
                    startActivity(intent);
                    finish();
                }catch (Exception e){
                    // A response without data.id counts as a failure, so the user can submit
                    // again.
                    submitFeedSuccess = false;
                    showToast("提交失败");
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                submitFeedSuccess = false;
                cancelDialog();
            }
        });
    }
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_clan_fire_submit);
    }

    @Override
    protected void findViews() {
        titleView = (EditText)findView(R.id.title);
        // The keyboard opens on the title field when the screen is built.
        KeyBoardUtils.openKeybord(titleView, baseAct);
        contentView = (EditText)findView(R.id.content);
        listViewLayoutView = findView(R.id.listView_layout);
        rootView = (MyLinearLayout)findView(R.id.root);
        // Showing the keyboard hides the list panel. Hiding the keyboard does nothing here; the
        // panel comes back only when a tab is tapped or an adapter's notifyDataSetChanged finds
        // items.
        rootView.addSoftKeyboardLsner(new MyLinearLayout.SoftKeyboardLsner() {
            @Override
            public void onSoftKeyboardShow() {
                listViewLayoutView.setVisibility(View.GONE);
            }
            @Override
            public void onSoftKeyboardHide() {

            }
        });
        editLayoutView = (MyLinearLayout)findView(R.id.editLayout);
        editLayoutView.setDragListener(new MyLinearLayout.DragListener() {
            @Override
            public void drag(float offsetY) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)titleView.getLayoutParams();

                // A Float.MIN_VALUE offset resets the title margin to 0, disables both fields and
                // closes the keyboard. Posted runnables then enable the fields again on a later
                // pass of the message loop.
                if(offsetY==Float.MIN_VALUE){
                    lp.topMargin = 0;
                    titleView.setEnabled(false);
                    contentView.setEnabled(false);
                    KeyBoardUtils.closeKeybord(titleView,baseAct);
                    KeyBoardUtils.closeKeybord(contentView,baseAct);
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
                }else {
                    // Otherwise half of the drag offset is added to the top margin, which is
                    // clamped at 0. For example, margin 10 with offset 30 gives 25, and offset -40
                    // gives max(-10, 0) = 0.
                    lp.topMargin = Math.max((int) (lp.topMargin + offsetY / 2.0), 0);
                }
            }
        });

        findViewById(R.id.pic_layout).setOnClickListener(this);
        picView = (ImageView)findView(R.id.pic);
        picNumView = (TextView)findView(R.id.pic_num);
        findViewById(R.id.shop_layout).setOnClickListener(this);
        shopView = (ImageView)findView(R.id.shop);
        shopNumView = (TextView)findView(R.id.shop_num);
        findViewById(R.id.course_layout).setOnClickListener(this);
        courseView = (ImageView)findView(R.id.course);
        courseNumView = (TextView)findView(R.id.course_num);


        picListview = (HorizontalListView)findView(R.id.pic_listview);

        // The override keeps the photo badge in step with images on every change, and shows the
        // panel when there is at least one photo.
        picAdapter = new PicAdapter(images) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                if (images.size() == 0) {
                    picNumView.setVisibility(View.GONE);
                }else{
                    listViewLayoutView.setVisibility(View.VISIBLE);
                    picNumView.setVisibility(View.VISIBLE);
                    picNumView.setText(""+images.size());
                }

            }
        };
        picListview.setAdapter(picAdapter);
        picListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String image = (String) view.getTag(R.id.data);
                // The marker tag on the add cell opens the camera or gallery menu. Any other tag
                // opens the viewer at that position.
                if(TextUtils.isDigitsOnly(image)){
                    showMenu();
                }else{
                    viewImage(position);
                }

            }
        });

        ViewTreeObserver treeObserver = picListview.getViewTreeObserver();
        // Works with isScrollTo, which is set after a camera result. On the next layout in
        // portrait it clears the flag, then after a one-second delay it refreshes and scrolls to
        // the end. The offset is 131.33 + (n-1)*125.67 + 122.33 dp; for example, n=3 gives 505dp.
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int orientation = getResources().getConfiguration().orientation;
                if(isScrollTo&&orientation == Configuration.ORIENTATION_PORTRAIT){
                    isScrollTo = false;
                    picListview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(images.size()>1) {
                                picAdapter.notifyDataSetChanged();
                                int num = DisplayUtil.dip2px(baseAct, (131.33f + (images.size() - 1) * 125.67f + 122.33f));
                                picListview.scrollTo(num);
                            }
                        }
                    },1000);

                }
            }
        });
        shopListview = (HorizontalListView)findView(R.id.shop_listview);
        shopListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Object obj = view.getTag(R.id.data);
                // The marker string starts a shop search. Any other tag is the ShopEntity, whose
                // string id is parsed to an int for the detail screen.
                if(obj instanceof String&&TextUtils.isDigitsOnly((String)obj)){
                    addShop();
                }else{
                    Intent intent = new Intent(baseAct, ShopDetailActivity.class);

                    intent.putExtra("ID",Integer.parseInt(((ShopQueryResponseEntity.ShopEntity) obj).id));


                    startActivity(intent);
                }

            }
        });
        shopAdapter = new ShopAdapter(shops) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                if (shops.size() == 0) {
                    shopNumView.setVisibility(View.GONE);
                }else{
                    listViewLayoutView.setVisibility(View.VISIBLE);
                    shopNumView.setVisibility(View.VISIBLE);
                    shopNumView.setText(""+shops.size());
                }
            }
        };
        shopListview.setAdapter(shopAdapter);

        courseListview = (HorizontalListView)findView(R.id.course_listview);
        courseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Object obj = view.getTag(R.id.data);
                // The marker string starts a course search. Otherwise the course's course_class_id
                // is passed as the ID extra.
                if(obj instanceof String&&TextUtils.isDigitsOnly((String)obj)){
                    addCourse();
                }else{
                    Intent intent = new Intent(getBaseContext(), CourseDetailActivity.class);
                    intent.putExtra("ID",((CourseListEntity.CourseEntity) obj).course_class_id);
                    startActivity(intent);
                }

            }
        });
        courseAdapter = new CourseAdapter(courses) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                if (courses.size() == 0) {
                    courseNumView.setVisibility(View.GONE);
                }else{
                    listViewLayoutView.setVisibility(View.VISIBLE);
                    courseNumView.setVisibility(View.VISIBLE);
                    courseNumView.setText(""+courses.size());
                }
            }
        };
        courseListview.setAdapter(courseAdapter);
        // Nothing is selected at first, so all three lists start hidden, with only the badge
        // counts shown.
        initPic();
        initShop();
        initCourse();

    }

    /**
     * The chosen course comes back under request code 0x0163 and is added to courses in
     * onActivityResult.
     */
    private void addCourse(){
        Intent intent = new Intent(baseAct, CourseSearchActivity.class);
        intent.putExtra("FROM","add_course");
        startActivityForResult(intent, 0x0163);
    }
    /**
     * The chosen shop comes back under request code 0x0160 and is added to shops.
     */
    private void addShop(){
        Intent intent = new Intent(baseAct, ShopSearchActivity.class);
        startActivityForResult(intent, 0x0160);
    }
    private void initPic(){
        if (selectPic) {
            picView.setImageResource(R.drawable.feed_pic_press);
            picListview.setVisibility(View.VISIBLE);
            listViewLayoutView.setVisibility(View.VISIBLE);
            if(images.size()>0){

            }
        } else {
            picView.setImageResource(R.drawable.feed_pic_normal);
            // The photo and shop lists become INVISIBLE and keep their space, while initCourse
            // uses GONE for the course list.
            picListview.setVisibility(View.INVISIBLE);
        }
        if(images.size()>0){
            picNumView.setText(""+images.size());
            picNumView.setVisibility(View.VISIBLE);
        }else{
            picNumView.setVisibility(View.GONE);
        }
    }

    /**
     * With 0 files it returns the plain drag hint. Otherwise it appends the count and the cap, for
     * example 4 gives "(4/9)".
     */
    private String getDescSummary(int filesize){
        String rt;
        if(filesize==0){
            rt = "长按可以拖动排序";
        }else{
            rt = "长按可以拖动排序("+filesize+"/"+maxPhotoNum+")";
        }
        return rt;
    }

    private void initShop(){
        if (selectShop) {
            shopView.setImageResource(R.drawable.feed_shop_press);
            shopListview.setVisibility(View.VISIBLE);
            listViewLayoutView.setVisibility(View.VISIBLE);
            if(shops.size()>0){

            }
        } else {
            shopView.setImageResource(R.drawable.feed_shop_normal);
            shopListview.setVisibility(View.INVISIBLE);
        }
        if(shops.size()>0){
            shopNumView.setText(""+shops.size());
            shopNumView.setVisibility(View.VISIBLE);
        }else{
            shopNumView.setVisibility(View.GONE);
        }
    }
    private void initCourse(){
        if (selectCourse) {
            courseView.setImageResource(R.drawable.feed_course_press);
            courseListview.setVisibility(View.VISIBLE);
            listViewLayoutView.setVisibility(View.VISIBLE);
            if(courses.size()>0){

            }
        } else {
            courseView.setImageResource(R.drawable.feed_course_normal);
            courseListview.setVisibility(View.GONE);
        }
        if(courses.size()>0){
            courseNumView.setText(""+courses.size());
            courseNumView.setVisibility(View.VISIBLE);
        }else{
            courseNumView.setVisibility(View.GONE);
        }
    }
    private void showMenu(){
        // A full-width dialog anchored to the bottom, with the dim behind it turned off, offering
        // camera, gallery and cancel.
        final Dialog dialog = new Dialog(baseAct, R.style.Custom_dialog_fullscreen);
        dialog.setContentView(R.layout.camera_menu);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingDialog();
                // The millisecond timestamp makes each camera file name unique. The file is kept
                // in photo for the request-code-100 branch of onActivityResult.
                String photo_name = "clan_"+System.currentTimeMillis()+".jpg";
                File basePath = Config.getBaseFeedImagePath();

                photo = new File(basePath, photo_name);
                // Leaving for the camera pauses this screen, and onPause closes the loading dialog
                // that was just shown.
                CameraUtil.startCamera(baseAct, photo);

                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                selectPhoto();
            }
        });
        dialog.show();
    }
    @Override
    protected void setEvents() {
        findView(R.id.cancel).setOnClickListener(this);
        findView(R.id.submit).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        Intent intent = this.getIntent();
        // The clan id comes from the "ID" extra and is 0 if it is missing. submitClanFeed sends it
        // with the post.
        clan_id = intent.getIntExtra("ID",0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any loading dialog and keyboard whenever the screen loses focus, including when a
        // child activity is started.
        cancelDialog();
        KeyBoardUtils.closeKeybord(titleView, baseAct);
        KeyBoardUtils.closeKeybord(contentView, baseAct);
    }
    private void deleteAlert(final Adapter adapter, final int postion){
        CustomAlertDialog alert = new CustomAlertDialog(baseAct,
                CustomAlertDialog.DialogStyle.ALERT);
        alert.setMessage("确定要删除吗？")
                .setCustomTitle(getString(R.string.alert_title))
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // The item is read before removal because the photo adapter needs
                                // its path to drop the matching key.
                                Object obj = adapter.getItem(postion);

                                adapter.remove(postion);
                                // Only photos have upload keys. Removing the key stops an uploaded
                                // photo from being included in the post.
                                if(adapter instanceof  PicAdapter) {
                                    synchronized (keys) {
                                        keys.remove(obj.toString());
                                    }
                                }
                                // The overridden notifyDataSetChanged also updates the badge for
                                // this list.
                                adapter.notifyDataSetChanged();

                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }
    private void backAlert(){
        CustomAlertDialog alert = new CustomAlertDialog(baseAct,
                CustomAlertDialog.DialogStyle.ALERT);
        alert.setMessage(getStr(R.string.edit_clan_feed_cancel_confirm))
                .setCustomTitle(getString(R.string.alert_title))
                .setPositiveButton(R.string.exit_title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Confirming leaves without saving anything that has been entered.
                                finish();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }
    /**
     * Set after a camera result so the global layout listener scrolls the photo list to its end
     * once.
     */
    private boolean isScrollTo = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result changes nothing. For the camera, photo still points to a file that
        // was not added to images.
        if(resultCode==RESULT_CANCELED){
            //取消的
        }else {
            if (requestCode == 100) {
                try {


                    // The canonical path becomes the key for both images and keys, so later
                    // removals must use the same form.
                    images.add(photo.getCanonicalPath());
                    picAdapter.notifyDataSetChanged();
                    ArrayList <String> list = new ArrayList<String>();
                    list.add(photo.getCanonicalPath());
                    // The upload starts right after picking, without uploadFeed, so submit finds
                    // the key ready if the upload finishes first.
                    new Task().execute(list);
                    picAdapter.notifyDataSetChanged();

                    picListview.post(new Runnable() {
                        @Override
                        public void run() {
                            if(images.size()>1) {
                                int num = DisplayUtil.dip2px(baseAct, (131.33f + (images.size() - 1) * 125.67f + 122.33f));
                                picListview.scrollTo(num);
                            }
                        }
                    });
                    isScrollTo = true;


                    //上传到服务器
                } catch (Exception e) {
                    // If the path cannot be resolved, photo is cleared and nothing else changes.
                    photo = null;
                    e.printStackTrace();
                }

            }else if(requestCode == 8304){
                // The gallery returns the newly chosen paths in "DATA". They are appended and
                // uploaded at once.
                ArrayList <String> files = data
                        .getStringArrayListExtra("DATA");
                if(files!=null){
                    for (String file_path:files){

                        images.add(file_path);
                    }
                    new Task().execute(files);
                    picAdapter.notifyDataSetChanged();
                    picListview.post(new Runnable() {
                        @Override
                        public void run() {
                            if(images.size()>1) {
                                int num = DisplayUtil.dip2px(baseAct, (131.33f + (images.size() - 1) * 125.67f + 122.33f));
                                picListview.scrollTo(num);
                            }
                        }
                    });



                }
            }else if(requestCode == 5412){
                // The viewer returns in "DATA" the paths the user deleted. Each path is removed
                // from images and its key is dropped.
                ArrayList <String> files = data
                        .getStringArrayListExtra("DATA");
                if(files!=null){
                    for (String file_path:files){
                        images.remove(file_path);
                        synchronized (keys) {
                            keys.remove(file_path);
                        }
                    }
                    picAdapter.notifyDataSetChanged();
                }
            }else if(requestCode==0x0160){
                // The searched shop entity is appended, and the list then scrolls toward its end.
                ShopQueryResponseEntity.ShopEntity shopEntity = (ShopQueryResponseEntity.ShopEntity)data.getSerializableExtra("DATA");
                shops.add(shopEntity);
                shopAdapter.notifyDataSetChanged();
                int num = DisplayUtil.dip2px(baseAct, 258.67f);
                scrollToRight(shops,shopListview,num);
            }else if(requestCode==0x0163){
                CourseListEntity.CourseEntity courseEntity = (CourseListEntity.CourseEntity)data.getSerializableExtra("DATA");
                courses.add(courseEntity);
                courseAdapter.notifyDataSetChanged();
                int num = DisplayUtil.dip2px(baseAct, 258.67f);
                scrollToRight(courses,courseListview,num);
            }
        }
    }

    /**
     * The offset is (size+1) item widths plus size gaps of dimension_5. For example, 2 items of
     * width w with gap d give 3w+2d, which moves past the add cell.
     */
    private void scrollToRight(ArrayList ads,HorizontalListView listView,int width){
        float dim = getResources().getDimension(R.dimen.dimension_5);
        int size = ads.size();
        float to = (size + 1) * width + size * dim;
        listView.scrollTo((int) to);
    }
    /**
     * Builds the post fields and passes them to submitClanFeed. Exceptions from parsing the image
     * JSON reach the caller, which closes the dialog.
     */
    protected void submitFeed(String title,String content) throws Exception {
        JSONArray imagesArray = new JSONArray();

        Set<Map.Entry<String, ImageItem>> keySet = keys.entrySet();
        List<Map.Entry<String, ImageItem>> list = new ArrayList<Map.Entry<String, ImageItem>>(keySet);

        // Entries are sorted by the order recorded at upload time, so the photo sequence in the
        // post follows the list order at that moment.
        Collections.sort(list, new java.util.Comparator<Map.Entry<String, ImageItem>>() {
            @Override
            public int compare(Map.Entry<String, ImageItem> old1,
                               Map.Entry<String, ImageItem> old2) {
                return old1.getValue().order-old2.getValue().order;
            }

        });

        for (Map.Entry<String, ImageItem> entry : list) {
            // Keys for photos deleted after their upload are skipped.
            if(images.contains(entry.getKey())) {
                imagesArray.put(new JSONObject(entry.getValue().toString()));
            }
        }

        JSONArray shopids = new JSONArray();
        for(ShopQueryResponseEntity.ShopEntity shopEntity:shops){
            // Shops are sent by id and courses by course_class_id, in the order they were added.
            shopids.put(shopEntity.id);
        }

        JSONArray classids = new JSONArray();
        for(CourseListEntity.CourseEntity courseEntity:courses){
            classids.put(courseEntity.course_class_id);
        }
        submitClanFeed(title, imagesArray.toString(), clan_id, content,shopids,classids);
    }
    private void selectPhoto(){
        Intent intent = new Intent(baseAct, GalleryActivity.class);
        intent.putCharSequenceArrayListExtra("DATA",images);
        // MAX is the number of free slots. For example, 4 photos already chosen leave 5.
        intent.putExtra("MAX",(maxPhotoNum-images.size()));
        startActivityForResult(intent, 8304);
    }

    private void viewImage(int position){
        Intent intent = new Intent(baseAct, ViewImagesActivity.class);
        // The position matches an index in images because photo cells always come before the add
        // cell.
        intent.putExtra("DATA",images);
        intent.putExtra("POSITION", position);
        startActivityForResult(intent,5412);
    }
}
