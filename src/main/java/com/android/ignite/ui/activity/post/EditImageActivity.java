/*
 * Lets the user apply one of a fixed set of GPU filters to a picked image and place draggable text
 * tags on it, then hands the result on. Almost all work goes through baseHandler messages:
 * doCreate reads the intent and loads the image, LOAD_FILTER_SELECTOR and LOAD_TAG_SELECTOR swap
 * which adapter the one shared HorizontalListView shows, and INPUT_TAG and ADD_TAG create tags. On
 * "done", a chosen filter is first rendered into a copy of the file via SAVE; saveAfter then packs
 * the file path and tag positions into JSON. That JSON either goes to PostFeedActivity or is
 * returned to the caller.
 */
package com.android.ignite.ui.activity.post;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.post.GPUFilter;
import com.android.ignite.model.entity.HotTagEntity;
import com.android.ignite.ui.customView.dialog.CancelAndYesDialog;
import com.android.ignite.ui.gpuimageView.FilterType;
import com.android.ignite.ui.gpuimageView.GPUImageFilterTools;
import com.android.ignite.ui.gpuimageView.GPUImageView;
import com.android.ignite.ui.gpuimageView.SaveTask;
import com.android.ignite.ui.view.post.GPUFilterItemImageView;
import com.android.ignite.ui.view.post.TagImageView;
import com.android.ignite.ui.view.post.TagView;
import com.android.ignite.ui.view.post.TagViewRight;
import com.android.ignite.utils.FileUtils;
import com.android.ignite.utils.KeyboardUtils;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditImageActivity extends BaseActivity {

    /**
     * Message codes handled in handleMessage; the inner Message carried by ADD_TAG uses arg1 1 for
     * a typed tag and 2 for one picked from the tag list.
     */
    private static final int ADD_TAG = 100;
    private static final int DELETE_TAG = 200;
    private static final int INPUT_TAG = 300;
    private static final int SAVE_AFTER = 400;
    private static final int LOAD_FILTER_SELECTOR = 140;
    private static final int LOAD_TAG_SELECTOR = 150;
    private static final int SAVE = 500;

    public static final int EDITIMAGE_REQUESTCODE = 3201;

    /**
     * Intent extra keys read in doCreate: the image Uri, whether to post the result onward or
     * return it, and tag strings to offer in the tag list.
     */
    public static final String URI = "URI";
    public static final String SUBMIT = "SUBMIT";
    public static final String INIT_TAGS = "INIT_TAGS";
    public static final int EDIT_TAG_DIRECTION = 250;

    GPUImageView imageView;
    private HorizontalListView listView;
    TagAdapter tagAdapter;
    FilterAdapter filterAdapter;
    FrameLayout containerView;
    private ImageView iv_filter;
    private ImageView iv_tag;
    /**
     * Pixel size of the decoded source bitmap, set in init and passed to every new TagView.
     */
    private int width;
    private int height;
    private Uri uri;
    private boolean submit = true;
    /**
     * Index into FilterAdapter of the filter last tapped; -1 means none, and 0 is the NORMAL
     * filter, which "done" treats like no filter.
     */
    int selected_position = -1;

    // Random integer in [left, right)
    private int generate(double left, double right){
        // The cast truncates toward zero, so generate(1, 300) with Math.random() at 0.5 gives
        // 0.5*299+1 = 150.5, returned as 150.
        return (int)(Math.random()*(right-left)+left);
    }
    /**
     * Plain tag strings offered in the tag list; filled from the INIT_TAGS extra and then from the
     * hot-tag request.
     */
    ArrayList<String> init_tags = new ArrayList<String>();

    /**
     * Fetches hot tag names asynchronously and appends them to init_tags; the new adapter replaces
     * any earlier one but is only shown when LOAD_TAG_SELECTOR next calls setAdapter.
     */
    private void getHotTag() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("count",10000);
        SignedHttpClient.requestGetWithParamsDefault("feed/tag/hot", params, new JsonResponseHandler(){

            @Override
            public void onSuccess(String json) {
                if (json != null) {
                    HotTagEntity hotTagEntity = gson.fromJson(json, HotTagEntity.class);
                    List<HotTagEntity.HotTag> hotTags = hotTagEntity.data;
                    ArrayList<String> temp = new ArrayList<String>();
                    int size = hotTags.size();
                    for(int i = 0; i < size; i ++){
                        temp.add(hotTags.get(i).name);
                    }
                    // TagAdapter copies the list it is given, so later changes to init_tags do not
                    // reach this adapter.
                    init_tags.addAll(temp);
                    tagAdapter = new TagAdapter(init_tags);
                }
            }
        });

    }

    /**
     * Builds one JSON object per TagView child of the tag container, with name, direction and
     * position as whole-number percentages of the container size.
     */
    private JSONArray getTagsInfo(){

        JSONArray tags = new JSONArray();
        int container_width = containerView.getWidth();
        int container_height = containerView.getHeight();
        try {
            int count = containerView.getChildCount();
            for(int i = 0;i < count; i++){
                View view = containerView.getChildAt(i);
                if(view instanceof TagView) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    int margin_left = params.leftMargin;
                    int margin_top = params.topMargin;

                    // Positions are stored as percentages of the container size
                    int pos_x;
                    // Integer division truncates: a topMargin of 399 in a 1000-pixel-high
                    // container gives 39.
                    int pos_y = margin_top * 100 / container_height;
                    String direction = "";
                    // For "left" tags, pos_x measures from the tag's right edge to the container's
                    // right edge, e.g. width 1000 and getRight 800 give (200*100)/1000 = 20. All
                    // other tags use the left margin, so 250 of 1000 gives 25.
                    if("left".equals((String)view.getTag())){
                        direction = "left";
                        pos_x = (container_width - view.getRight())  * 100 / container_width;
                    }else{
                        direction = "right";
                        pos_x = margin_left * 100 / container_width;
                    }
                    JSONObject tag = new JSONObject();
                    tag.put("name", ((TagView) view).getText());
                    tag.put("pos_x", pos_x);
                    tag.put("pos_y", pos_y);
                    tag.put("direction", direction);

                    tags.put(tag);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return tags;
    }

    /**
     * Needs uri to be set and the content view inflated, which doCreate does first.
     */
    private void init(){
        containerView = (FrameLayout)findViewById(R.id.tags);
        imageView = (GPUImageView)findViewById(R.id.image);
        imageView.setImage(new File(uri.getPath()));
        // The full bitmap is decoded only to read its size and is recycled right away. The file
        // must decode, since decodeFile returns null when it cannot.
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        bitmap.recycle();
        // Float division keeps the aspect ratio exact, e.g. a 4000x3000 image gives 1.333, which
        // sizes the GPUImageView.
        float r = (float)width/height;
        
        imageView.setRatio(r);
        imageView.setOnClickListener(this);
        listView = (HorizontalListView)findViewById(android.R.id.list);
        iv_filter = (ImageView)findViewById(R.id.iv_filter);
        iv_tag = (ImageView)findViewById(R.id.iv_tag);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.filter).setOnClickListener(this);
        findViewById(R.id.add_tag).setOnClickListener(this);
        
        
        // When this extra is non-empty, the tag-limit checks block adding at 5 container children
        // instead of 6.
        tag = getIntent().getStringExtra("tag");

        getHotTag();
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {

        // The layout must be set before init, which looks up views; uri must be read before init,
        // which opens the file.
        setContentView(R.layout.activity_edit_image);
        uri = getIntent().getParcelableExtra(URI);
        submit = getIntent().getBooleanExtra(SUBMIT,true);

        // Tags passed in build the adapter now; getHotTag later appends to init_tags and builds a
        // replacement adapter.
        ArrayList<String> tags = getIntent().getStringArrayListExtra(INIT_TAGS);
        if(tags != null){
            init_tags.addAll(tags);
            tagAdapter = new TagAdapter(init_tags);
        }

        init();

        // Shows the filter list first; the tag list appears only after the tag button or the image
        // is tapped.
        baseHandler.sendEmptyMessage(LOAD_FILTER_SELECTOR);

    }

    /**
     * Value of the "tag" intent extra; it only decides which child count the tag-limit checks
     * compare against.
     */
    String tag;
    // Counts characters outside the single-byte range as two
    public int getWordCount(String s)
    {
        // Example: "ab标签" becomes "ab****", so the count is 6; INPUT_TAG caps this at 20, which
        // allows 20 single-byte or 10 wider characters.
        s = s.replaceAll("[^\\x00-\\xff]", "**");
        int length = s.length();
        return length;
    }
    CancelAndYesDialog deleteDialog;
    @Override
    protected void handleMessage(Message msg) {

        super.handleMessage(msg);
        final int what = msg.what;
        // SAVE carries the path of the copied file in obj. SaveTask renders the current filtered
        // GPUImage there, and its saved callback posts SAVE_AFTER to build the result.
        if(what == SAVE){
            final String path = (String)msg.obj;
            new  SaveTask(getBaseContext(),imageView.getmGPUImage(),path,new GPUImage.OnPictureSavedListener() {
                @Override
                public void onPictureSaved(Uri uri) {
                    
                    baseHandler.sendEmptyMessage(SAVE_AFTER);
                }
            }){
                @Override
                protected void onPreExecute() {

                    showDialog();
                }

                protected void onPostExecute() {

                    dismissDialog();
                }
            }.execute(new Void[0]);

        }else if(what == SAVE_AFTER){
            saveAfter();
        } else if(what == INPUT_TAG){
            // obj is the TagView to rename, or null (as sent from an image tap) to create a new
            // tag from the typed text.
            final TagView tagView = (TagView)msg.obj;
            final CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, CustomAlertDialog.DialogStyle.INPUT);
            customAlertDialog.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                    EditText et = (EditText) ((Dialog) dialog).findViewById(R.id.content);
                    final String tag = et.getText().toString();
                    // Checks run in order: empty text, then length over 20 by getWordCount, then
                    // the tag limit; only input that passes all three closes the dialog.
                    if(TextUtils.isEmpty(tag)){
                        baseHandler.obtainMessage(TOAST, getString(R.string.input_tag)).sendToTarget();
                    }else if(getWordCount(tag) > 20){
                        baseHandler.obtainMessage(TOAST, getString(R.string.tag_rule)).sendToTarget();
                    }else if(!TextUtils.isEmpty(EditImageActivity.this.tag) && containerView.getChildCount() == 5){
                        Toast.makeText(EditImageActivity.this,"最多可以添加5个标签",Toast.LENGTH_SHORT).show();
                    }else if(containerView.getChildCount() == 6){
                        Toast.makeText(EditImageActivity.this,"最多可以添加5个标签",Toast.LENGTH_SHORT).show();
                    }else{
                        KeyboardUtils.hideKeyboard(et,getBaseContext());
                        dialog.dismiss();
                        if(tagView != null) {
                            tagView.setText(tag);
                        }else{
                            // The text and type are wrapped in a second Message because ADD_TAG
                            // reads both from msg.obj; arg1 1 marks a typed tag, which stays out
                            // of the tag list.
                            Message msg = new Message();
                            msg.obj = tag;
                            msg.arg1 = 1;

                            baseHandler.obtainMessage(ADD_TAG,msg).sendToTarget();
                        }
                    }

                }
            });
            customAlertDialog.show();

        }else if(what == ADD_TAG){
            // Places a new TagViewRight at a random spot inside the container and then refreshes
            // the tag list.
            Message tag_msg = (Message)msg.obj;
            int type = tag_msg.arg1;
            String tag = (String)tag_msg.obj;
            int h = containerView.getHeight();
            int w = containerView.getWidth();

            final TagView tagView = new TagViewRight(getBaseContext());
            // Only tags picked from the list (type 2) set needAddTag, which is what
            // LOAD_TAG_SELECTOR uses to collect them into the adapter.
            tagView.needAddTag = type == 1 ? false : true;
            tagView.setImageWidthHeight(width,height);
            tagView.setOuterHandler(baseHandler);
            tagView.setText(tag);
            tagView.setClickEvent(new TagView.ClickEvent() {
                @Override
                public void onClick() {
                    
                    // deleteDialog is a field because the callback is built inside its own
                    // constructor call, where a local variable would not yet be assigned.
                    deleteDialog = new CancelAndYesDialog(EditImageActivity.this,
                            new CancelAndYesDialog.Callback() {
                                @Override
                                public void excLeft(){
                                    deleteDialog.cancel();
                                }
                                @Override
                                public void excRight() {
                                    deleteDialog.cancel();
                                    // A removed tag that came from the list stays in the adapter
                                    // with no parent, so its row turns unselected and tapping it
                                    // adds it back.
                                    containerView.removeView(tagView);
                                    tagAdapter.notifyDataSetChanged();
                                }
                            },"是否要删除？","");
                    deleteDialog.setLeftBtString("否");
                    deleteDialog.setRightBtString("删除");
                    deleteDialog.show();
                }

                @Override
                public void onLongClick() {
                }
            });

            // A new view has not been measured yet. measure(0,0) passes UNSPECIFIED specs, so it
            // reports its natural size.
            int h1 = tagView.getMeasuredHeight();
            int w1 = tagView.getMeasuredWidth();
            if(h1 == 0 || w1== 0){
                tagView.measure(0,0);
                w1 = tagView.getMeasuredWidth();
                h1 = tagView.getMeasuredHeight();
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            // Margins are chosen so the tag fits inside the container: a 1080-wide container and a
            // 200-wide tag give a left margin from 1 to 879.
            int left = generate(1,w - w1);
            int top = generate(1,h - h1);
            params.setMargins(left,top,0,0);
            tagView.setLayoutParams(params);
            containerView.addView(tagView,params);
            
            // Queued after the add, so the new TagView is already a child when the list collects
            // TagViews.
            baseHandler.sendEmptyMessage(LOAD_TAG_SELECTOR);
        }else if(what == LOAD_TAG_SELECTOR){

            // Collects the attached TagViews that came from the list so they appear as list rows
            // alongside the plain tag strings.
            ArrayList<TagView> tagViews = new ArrayList<TagView>();
            int count = containerView.getChildCount();
            for(int i = 0;i < count; i++){
                View tagView = containerView.getChildAt(i);
                if(tagView instanceof TagView && ((TagView) tagView).needAddTag) {
                    tagViews.add((TagView)tagView);
                }
            }
            if(tagAdapter == null) {
                tagAdapter = new TagAdapter(tagViews);
            }else{
                // addAll skips items already in the adapter, so repeated refreshes do not
                // duplicate rows.
                tagAdapter.addAll(tagViews);
            }
            listView.setAdapter(tagAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    
                    Object object = parent.getAdapter().getItem(position);
                    if(object instanceof TagView){
                        TagView tag = (TagView)object;
                        // A TagView row toggles its tag: a detached one is re-added, and since
                        // addView keeps the view's own layout params it returns to its earlier
                        // margins; an attached one is removed.
                        if(tag.getParent() == null){

                            String string = EditImageActivity.this.tag;
                            if(!TextUtils.isEmpty(string) && containerView.getChildCount() == 5){
                                Toast.makeText(EditImageActivity.this,"最多可以添加5个标签",Toast.LENGTH_SHORT).show();
                                return;
                            }else if(containerView.getChildCount() == 6){
                                Toast.makeText(EditImageActivity.this,"最多可以添加5个标签",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            
                            containerView.addView(tag);
                        }else{

                            containerView.removeView(tag);
                        }
                    }else{
                        
                        String string = EditImageActivity.this.tag;
                        if(!TextUtils.isEmpty(string) && containerView.getChildCount() == 5){
                            Toast.makeText(EditImageActivity.this,"最多可以添加5个标签",Toast.LENGTH_SHORT).show();
                            return;
                        }else if(containerView.getChildCount() == 6){
                            Toast.makeText(EditImageActivity.this,"最多可以添加5个标签",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        
                        // A plain string row is replaced. The string leaves the adapter, and
                        // ADD_TAG with type 2 creates a TagView that the next LOAD_TAG_SELECTOR
                        // puts back as a row.
                        tagAdapter.remove(object);
                        Message msg = new Message();
                        msg.obj = object;
                        msg.arg1 = 2;
                        baseHandler.obtainMessage(ADD_TAG,msg).sendToTarget();
                    }
                    tagAdapter.notifyDataSetChanged();
                }
            });
        }else if(what == LOAD_FILTER_SELECTOR){
            
            findViewById(R.id.add_tag_desc).setVisibility(View.GONE);
            // A fresh adapter is built on each switch to filters, so filters cached by the click
            // handler last only while this adapter is shown; selected_position survives as a
            // field.
            filterAdapter = new FilterAdapter();
            listView.setAdapter(filterAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    selected_position = position;
                    GPUFilter gpuFilter = (GPUFilter)filterAdapter.getItem(position);
                    filterAdapter.notifyDataSetChanged();
                    GPUImageFilter gpuImageFilter = gpuFilter.getGpuImageFilter();
                    FilterType filterType = gpuFilter.getFiltertype();
                    // Each GPUFilter creates its GPUImageFilter on first use and keeps it for
                    // later taps.
                    if(gpuImageFilter == null){
                      gpuImageFilter = GPUImageFilterTools.createFilterForType(getBaseContext(), filterType);
                      gpuFilter.setGpuImageFilter(gpuImageFilter);
                    }
                    imageView.setFilter(gpuImageFilter);
                    imageView.requestRender();
                }
            });
        }


    }

    @Override
    public void onClick(View view) {

        super.onClick(view);
        int id = view.getId();
        if(id == R.id.cancel){
            String ti = getString(R.string.edit_cancel_confirm);
            baseHandler.obtainMessage(ALERT_DIALOG, CANCEL, View.NO_ID, ti).sendToTarget();
        }else if(id == R.id.done){
            // Position 0 is NORMAL, so only a real filter needs rendering. The original file is
            // copied to a new path, uri is pointed at the copy, and SAVE renders into it, leaving
            // the original untouched.
            if(selected_position > 0){
                try {
                    String path = uri.getPath();
                    String save_path = FileUtils.generateImagePath(path);
                    FileUtils.copyFile(path,save_path);
                    uri = Uri.fromFile(new File(save_path));
                    baseHandler.obtainMessage(SAVE, save_path).sendToTarget();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {

                // With no filter, the result is built straight from the original file; if the copy
                // above fails, the error is only logged and nothing is posted.
                baseHandler.sendEmptyMessage(SAVE_AFTER);
            }
        }else if(id == R.id.filter){
            
            iv_filter.setImageResource(R.drawable.filter_on);
            iv_tag.setImageResource(R.drawable.tag);
            findViewById(R.id.filter_).setVisibility(View.VISIBLE);
            findViewById(R.id.tag_).setVisibility(View.GONE);
            
            baseHandler.sendEmptyMessage(LOAD_FILTER_SELECTOR);
        }else if(id == R.id.add_tag || view.getId() == R.id.image) {
            
            iv_filter.setImageResource(R.drawable.filter);
            iv_tag.setImageResource(R.drawable.tag_on);
            findViewById(R.id.tag_).setVisibility(View.VISIBLE);
            findViewById(R.id.filter_).setVisibility(View.GONE);
            findViewById(R.id.add_tag_desc).setVisibility(View.VISIBLE);
            baseHandler.obtainMessage(LOAD_TAG_SELECTOR).sendToTarget();
            // INPUT_TAG is queued after LOAD_TAG_SELECTOR, so the tag panel is set up before the
            // input dialog opens with a null obj, meaning a new tag.
            if(view.getId() == R.id.image) {
                baseHandler.sendEmptyMessage(INPUT_TAG);
            }
        }
        
    }

    @Override
    protected void onPause() {
        
        super.onPause();
        // Closes the progress dialog that SaveTask opened, so it is not left showing while the
        // activity is paused.
        dismissDialog();
    }

    /**
     * Holds a raw mixed list of plain tag strings and TagView objects; getView and the click
     * handler branch on which kind an item is.
     */
    class TagAdapter extends BaseAdapter{

        private ArrayList list = new ArrayList();
        public TagAdapter(ArrayList list){
            this.list.addAll(list);
        }
        
        /**
         * Deduplicates with contains, i.e. equals, so the same TagView or an equal string is added
         * only once.
         */
        public void addAll(ArrayList list){

            for(Object object:list){
                if(!this.list.contains(object)){
                    this.list.add(object);
                }
            }
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            View rowView = null;
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) EditImageActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.tag_image, parent, false);
            }else{
                rowView = convertView;
            }
            Object object = getItem(position);

            TagImageView tagImageView = (TagImageView)rowView.findViewById(R.id.text);
            // A row is drawn as selected only for a TagView currently attached to the container;
            // detached TagViews and plain strings are drawn unselected.
            if(object instanceof TagView && ((TagView) object).getParent() != null){
                
                tagImageView.setTextColor(getResources().getColor(R.color.white));
                rowView.setBackgroundResource(R.drawable.ic_photo_label_selected);
            }else {
                
                tagImageView.setTextColor(getResources().getColor(R.color.black));
                rowView.setBackgroundResource(R.drawable.ic_photo_label_unselected);
            }
            
            if(object instanceof TagView){
                ((TagImageView) rowView).set(((TagView) object).getText().toString());
            }else{
                ((TagImageView) rowView).set(object.toString());
            }
            return rowView;
        }

        public void remove(Object o){
            list.remove(o);
        }
    }

    class FilterAdapter extends BaseAdapter{

        private ArrayList<GPUFilter> list = new ArrayList<GPUFilter>();
        
        /**
         * The order is fixed and NORMAL must stay at index 0, because "done" treats
         * selected_position 0 as no filter.
         */
        public FilterAdapter(){
            list.add(new GPUFilter(R.string.gpu_filter_normal,R.drawable.gpufilter_normal, FilterType.NORMAL));
            list.add(new GPUFilter(R.string.gpu_filter_1977,R.drawable.gpufilter_1977, FilterType.I_1977));
            list.add(new GPUFilter(R.string.gpu_filter_amaro,R.drawable.gpufilter_amaro, FilterType.I_AMARO));
            list.add(new GPUFilter(R.string.gpu_filter_brannan,R.drawable.gpufilter_brannan, FilterType.I_BRANNAN));
            list.add(new GPUFilter(R.string.gpu_filter_earlybird,R.drawable.gpufilter_earlybird, FilterType.I_EARLYBIRD));
            list.add(new GPUFilter(R.string.gpu_filter_hefe,R.drawable.gpufilter_hefe, FilterType.I_HEFE));
            list.add(new GPUFilter(R.string.gpu_filter_hudson,R.drawable.gpufilter_hudson, FilterType.I_HUDSON));
            list.add(new GPUFilter(R.string.gpu_filter_inkwell,R.drawable.gpufilter_inkwell, FilterType.I_INKWELL));
            list.add(new GPUFilter(R.string.gpu_filter_lordkelvin,R.drawable.gpufilter_lordkelvin, FilterType.I_LORDKELVIN));
            list.add(new GPUFilter(R.string.gpu_filter_nashville,R.drawable.gpufilter_nashville, FilterType.I_NASHVILLE));
            list.add(new GPUFilter(R.string.gpu_filter_rise,R.drawable.gpufilter_rise, FilterType.I_RISE));
            list.add(new GPUFilter(R.string.gpu_filter_sierra,R.drawable.gpufilter_sierra, FilterType.I_SIERRA));
            list.add(new GPUFilter(R.string.gpu_filter_lomo,R.drawable.gpufilter_lomofi, FilterType.I_LOMO));
            list.add(new GPUFilter(R.string.gpu_filter_sutro,R.drawable.gpufilter_sutro, FilterType.I_SUTRO));
            list.add(new GPUFilter(R.string.gpu_filter_toaster,R.drawable.gpufilter_toaster, FilterType.I_TOASTER));
            list.add(new GPUFilter(R.string.gpu_filter_valencia,R.drawable.gpufilter_valencia, FilterType.I_VALENCIA));
            list.add(new GPUFilter(R.string.gpu_filter_walden,R.drawable.gpufilter_walden, FilterType.I_WALDEN));
            list.add(new GPUFilter(R.string.gpu_filter_xproll,R.drawable.gpufilter_xpro2, FilterType.I_XPROII));
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            View rowView = null;
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) EditImageActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.gpufilter, parent, false);
            }else{
                rowView = convertView;
            }
            GPUFilter gpuFilter = ((GPUFilter)getItem(position));
            // The selected flag is reset on every bind, so recycled rows do not keep the highlight
            // from an earlier position.
            gpuFilter.setSelected(position == selected_position ? true : false);
            ((GPUFilterItemImageView)rowView).set(gpuFilter);
            return rowView;
        }
    }

    /**
     * Builds a one-element JSON array such as
     * [{"file":"/x.jpg","tags":[{"name":"a","pos_x":25,"pos_y":39,"direction":"right"}]}]; uri
     * points to the filtered copy if one was saved.
     */
    protected void saveAfter(){
         try {

             if (submit) {
                 Intent intent = getIntent();
                 // The incoming intent is reused, so its extras, including NEXT_CLASS, go on to
                 // PostFeedActivity along with DATA.
                 intent.setClass(this, PostFeedActivity.class);

                 JSONArray images = new JSONArray();

                 JSONObject file = new JSONObject();
                 file.put("file",uri.getPath());
                 file.put("tags",getTagsInfo());
                 images.put(file);

                 intent.putExtra("DATA",images.toString());

                 intent.putExtra("NEXT_CLASS",getIntent().getStringExtra("NEXT_CLASS"));

                 startActivity(intent);
                 this.finish();
             }else{
                 // When not submitting, the same JSON is returned to the caller under "DATA" with
                 // RESULT_OK.
                 Intent intent = getIntent();
                 JSONArray images = new JSONArray();

                 JSONObject file = new JSONObject();
                 file.put("file",uri.getPath());
                 file.put("tags",getTagsInfo());
                 images.put(file);
                 intent.putExtra("DATA",images.toString());
                 setResult(Activity.RESULT_OK, intent);
                 this.finish();
             }
         }catch (Exception e){
             e.printStackTrace();
         }
    }

    @Override
    public void setProcess(boolean process) {
        super.setProcess(process);
    }
}
