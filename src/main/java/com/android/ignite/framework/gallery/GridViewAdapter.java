/*
 * Feeds a photo-picker grid with the paths of image files on external storage, read from the media
 * store newest-modified first, and can put the camera drawable's resource id at the head as a
 * decimal string. getView draws each entry into a square, center-cropped cell through MyPicasso.
 * The full list is copied once into a backup, so filter can show a subset and later restore
 * everything, camera entry included.
 */
package com.android.ignite.framework.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.utils.MyPicasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

class GridViewAdapter extends BaseAdapter {

    /**
     * The list the grid shows now; getCount, getItem and getView all read it, and filter replaces
     * its contents in place.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    /**
     * Copy of the complete list taken at construction, which filter uses to restore the unfiltered
     * grid.
     */
    private ArrayList<String> backUrls = new ArrayList<String>();

    private HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

    private Context context;

    public GridViewAdapter(Context context) {
        this(context, true);
    }

    public GridViewAdapter(Context context, boolean hasCamera) {
        this.context = context;
        if (hasCamera) {
            // The resource id is kept as a digits-only string, which is how getView tells it apart
            // from a file path.
            urls.add(0, R.drawable.camera_2x+"");
        }
        urls.addAll(getImagesPath(context));
        backUrls.addAll(urls);
    }

    
    
    
    public static ArrayList<String> getImagesPath(Context activity) {

        ArrayList<String> listOfAllImages = new ArrayList<String>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { "DISTINCT " + MediaStore.Images.ImageColumns.DATA };

        // Sorted by DATE_MODIFIED descending so the newest images come first; a null cursor yields
        // an empty list.
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if(cursor != null) {
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            String pathOfImage;
            HashSet<String> folderPath = new HashSet<String>();//存储图片的文件夹
            while (cursor.moveToNext()) {
                pathOfImage = cursor.getString(column_index_data);
                // Rows with an empty path, or whose file no longer exists on disk, are skipped.
                if(!TextUtils.isEmpty(pathOfImage) && new File(pathOfImage).exists()) {
                    listOfAllImages.add(pathOfImage);
                    int indext = pathOfImage.lastIndexOf("/");
                    String path = pathOfImage.substring(0, indext);
                    folderPath.add(path);
                }
            }
        }
        return listOfAllImages;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquaredImageView view = (SquaredImageView) convertView;
        if (view == null) {
            view = (SquaredImageView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.squared_image_view, parent, false);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String url = getItem(position);
        // Digits only means a drawable resource id, such as the camera entry; anything else, for
        // example "/sdcard/DCIM/a.jpg", is loaded as a file.
        if(url.matches("[0-9]+")) {
            MyPicasso.with(context)
                    .load(Integer.parseInt(url))
                    .fit()
                    .placeholder(R.color.place_img_color)
                    .error(R.color.place_img_color)
                    .fit()
                    .tag(context)
                    .into(view);
        } else {
            MyPicasso.with(context)
                    .load(new File(url))
                    .fit()
                    .centerCrop()
                    .placeholder(R.color.place_img_color)
                    .error(R.color.place_img_color)
                    .fit()
                    .tag(context)
                    .into(view);
        }

        return view;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * A null or empty list restores the full backup; otherwise the grid shows exactly the given
     * paths, which need not come from this adapter.
     */
    public void filter(ArrayList<String> images) {
        urls.clear();
        if(images == null || images.size() == 0){
            urls.addAll(backUrls);
        } else {
            urls.addAll(images);
        }
        notifyDataSetChanged();
    }
}
