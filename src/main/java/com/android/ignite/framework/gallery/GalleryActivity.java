/*
 * Image picker. A grid of local images lets the user tick up to maxSelect paths, open one image in
 * ImageActivity, or narrow the grid to one folder through a drop-down of photo groups. Selections
 * live in selectedItems, keyed by path; GalleryImageAdapter and SelectClickListener read and
 * change it, and updateSelectCount mirrors its size on the title bar. Done returns the selected
 * paths under DATA, while a camera result for request 100 returns the captured file's path under
 * FILE. The group popup is built lazily on the first title tap.
 */
package com.android.ignite.framework.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ViewFinder;
import com.android.ignite.utils.http.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GalleryActivity extends BaseActivity {

    private View titleBar;
    TextView titleView;
    private TextView countView;
    private TextView doneView;
    private GridView gridView;

    /**
     * Upper limit on selected images, from the MAX extra with 9 as default.
     */
    int maxSelect;

    /**
     * Holds true for each selected path; deselected paths are removed, never stored as false.
     */
    LinkedHashMap<String, Boolean> selectedItems = new LinkedHashMap<String, Boolean>();
    ImageAdapter imageAdapter;
    /**
     * Read by ImageItemClickListener: true makes position 0 start the camera and other taps do
     * nothing; false opens the tapped image.
     */
    boolean cameraMode = false;

    /**
     * Camera target file, set before the capture starts and read in onActivityResult.
     */
    File outputFile;
    PopupWindow groupPopup;
    ImageView arrowView;
    /**
     * One animation is started on both show and dismiss of the popup, and its listener swaps the
     * arrow direction each time.
     */
    Animation arrowAnimation = null;

    /**
     * The group list is computed once here from imageAdapter's current items, so images added
     * later do not show in the drop-down.
     */
    private void initPopup() {
        ListView dropView = (ListView) LayoutInflater.from(baseAct).inflate(R.layout.list_view, null);
        dropView.setOnItemClickListener(new GroupItemClickListener(this));
        dropView.setAdapter(new GroupAdapter(imageAdapter));
        // GroupPopupWindow starts the arrow animation on show and on dismiss.
        groupPopup = new GroupPopupWindow(this, baseAct);
        groupPopup.setContentView(dropView);
        groupPopup.setWidth(Config.getScreenWidth());
        int mHeight = (int) getResources().getDimension(R.dimen.course_condition_pop_height);
        groupPopup.setHeight(mHeight);
        groupPopup.setFocusable(true);
        // A background drawable together with focusable and outside-touchable lets a tap outside
        // dismiss the popup.
        groupPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        groupPopup.setOutsideTouchable(true);
        groupPopup.setTouchable(true);
    }

    /**
     * Any selection shows the count badge and turns done white; with zero the badge is hidden but
     * keeps its layout space, and done turns light gray.
     */
    final void updateSelectCount() {
        int count = selectedItems.size();
        if (count > 0) {
            countView.setVisibility(View.VISIBLE);
            // Joining with an empty string makes the int into text; setText(int) would treat it as
            // a resource id.
            countView.setText("" + count);
            doneView.setTextColor(getResourceColor(R.color.white));
        } else {
            countView.setVisibility(View.INVISIBLE);
            doneView.setTextColor(getResourceColor(R.color.light_gray));
        }
    }

    @Override
    protected void findViews() {

        titleView = (TextView) findView(R.id.title);
        titleBar = findView(R.id.title_bar);
        arrowView = (ImageView) findView(R.id.arrow);
        //加载常量动画
        arrowAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.arrow_rotate_anim);
        arrowAnimation.setAnimationListener(new ArrowAnimationListener(this));

        doneView = (TextView) findView(R.id.done);
        doneView.setOnClickListener(this);
        countView = (TextView) findView(R.id.num);

        gridView = (GridView) findViewById(R.id.grid_view);
        //初始化GVAdapter
        imageAdapter = new GalleryImageAdapter(this, this, false);

        // Output directory and file-name pattern for camera captures; the click listener replaces
        // @STAMP in the pattern with the current time.
        String basePath = getIntent().getStringExtra("FILE_BASE_PATH");
        String fileFormat = getIntent().getStringExtra("FILE_FORMAT");
        gridView.setAdapter(imageAdapter);
        //设置adapter监听器,控制拍照以及图片浏览操作
        gridView.setOnItemClickListener(new ImageItemClickListener(this, basePath, fileFormat));
    }

    @Override
    protected void initDatas() {
        //获取传递参数中的最大图片数目
        maxSelect = getIntent().getIntExtra("MAX", 9);
        findViewById(R.id.discard).setOnClickListener(new FinishClickListener(this));
    }



    /**
     * Any non-cancelled result for request 100 returns outputFile's canonical path under FILE and
     * closes the picker; if getCanonicalPath throws, the OK result goes back without FILE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == 100) {
                // 相机拍照响应
                Intent res = new Intent();
                try {
                    res.putExtra("FILE", outputFile.getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setResult(Activity.RESULT_OK, res);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:
                //选中图片拼接
                ArrayList<String> data = new ArrayList<String>();
                // Only keys are returned, in LinkedHashMap insertion order, so paths come back in
                // the order they were picked.
                Iterator<Map.Entry<String, Boolean>> it = selectedItems.entrySet().iterator();
                while (it.hasNext()){
                    data.add(it.next().getKey());
                }
                //intent设置返回参数,必须为arraylist,String类型
                Intent resInt = new Intent();
                resInt.putStringArrayListExtra("DATA", data);
                setResult(Activity.RESULT_OK, resInt);
                finish();
                break;
            case R.id.title_layout:
                // Built on first use and reused after that, anchored under the title bar.
                if(groupPopup == null)
                    initPopup();
                groupPopup.showAsDropDown(titleBar, 0, 0);
                groupPopup.update();
                break;
            default: break;
        }

    }

    @Override
    protected void setEvents() {
        findView(R.id.title_layout).setOnClickListener(this);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.gallery_activity);
    }

    /**
     * One folder of images: name is the parent directory name, count its number of images and
     * firstPath its thumbnail. A group with a null name is the all-images entry, and equals
     * compares names only.
     */
    class PhotoGroup {
        public String name;
        public int count;
        public String firstPath;
        public ArrayList<String> paths = new ArrayList<String>();

        @Override
        public boolean equals(Object o) {
            if(o instanceof PhotoGroup)
                return this.name.equals(((PhotoGroup) o).name);
            return super.equals(o);
        }
    }

    class GroupAdapter extends BaseAdapter {

        private ArrayList<PhotoGroup> groups = new ArrayList<PhotoGroup>();

        /**
         * Entry 0 is the all-images group with the total count; one group per parent folder
         * follows, in unspecified HashMap order.
         */
        public GroupAdapter(BaseAdapter adapter) {
            HashMap<String, PhotoGroup> datas = new HashMap<String, PhotoGroup>();
            int count = adapter.getCount();
            PhotoGroup group = new PhotoGroup();
            group.count = count;
            // Needs at least one item, since item 0 supplies the all-images thumbnail.
            group.firstPath =(String) adapter.getItem(0);
            groups.add(group);
            //按照图片所在文件夹名称合并相册
            for(int i = 0; i < count; i ++) {
                String path = (String) adapter.getItem(i);
                // Example: /sdcard/DCIM/Camera/a.jpg gives parent /sdcard/DCIM/Camera and name
                // Camera.
                int slash2 = path.lastIndexOf("/");
                String parent = path.substring(0, slash2);
                int slash1 = parent.lastIndexOf("/");
                String name = path.substring(slash1 + 1, slash2);
                PhotoGroup linked = datas.get(name);
                // The first path met in a folder becomes its thumbnail; later ones only raise the
                // count.
                if (linked == null) {
                    linked = new PhotoGroup();
                    linked.name = name;
                    linked.count = 1;
                    linked.firstPath = path;
                } else
                    linked.count ++;
                linked.paths.add(path);
                datas.put(name, linked);
            }
            groups.addAll(datas.values());
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.photo_group, parent, false);
            }
            PhotoGroup group = (PhotoGroup) getItem(position);
            // GroupItemClickListener reads the group back from this tag when the row is clicked.
            convertView.setTag(R.id.data, group);
            ImageView image = (ImageView) ViewFinder.findViewCached(convertView, R.id.image);
            TextView name = (TextView) ViewFinder.findViewCached(convertView, R.id.name);
            MyPicasso.getInstance(baseAct)
                    .load(new File(group.firstPath))
                    .fit()
                    .centerCrop()
                    .placeholder(R.color.place_img_color)
                    .error(R.color.place_img_color)
                    .tag(baseAct)
                    .into(image);
            // A null or empty name shows as 所有图片; the regex strips any leading directories and the
            // count follows in parentheses, e.g. Camera(12).
            name.setText((TextUtils.isEmpty(group.name) ? "所有图片" : group.name.replaceAll("^.*/", "")) + "(" + group.count + ")");
            return convertView;
        }
    }
}
