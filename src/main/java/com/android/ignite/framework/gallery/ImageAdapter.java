/*
 * Grid adapter over image file paths. The constructor fills the list from a media-store query,
 * optionally preceded by a digits-only resource-id entry, and keeps a copy in allPaths so
 * replaceItems can later swap in a filtered list or restore the full one. getView tells the two
 * kinds of entry apart by whether the string is all digits: it loads a drawable resource for those
 * and a file for the rest, both through the MyPicasso singleton. Positions index imagePaths
 * directly, so getPath, getItem and getItemId all expect 0 <= position < getCount().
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

/**
 * Adapter listing the images found in the device's media store
 */
class ImageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Entries currently shown; after replaceItems this may be a filtered subset.
     */
    private ArrayList<String> imagePaths;
    /**
     * Snapshot of the full list, placeholder included, taken once in the constructor and used to
     * restore the list after a null or empty filter.
     */
    private ArrayList<String> allPaths;
    private HashMap<String, ArrayList<String>> folderMap;

    /**
     * Create adapter with the drawable item as first entry
     */
    public ImageAdapter(Context context) {
        this(context, true);
    }

    /**
     * Create adapter
     * 
     * @param usePlaceholder
     *            include the drawable item as first entry?
     */
    public ImageAdapter(Context context, boolean usePlaceholder) {
        imagePaths = new ArrayList<String>();
        allPaths = new ArrayList<String>();
        folderMap = new HashMap<String, ArrayList<String>>();

        this.context = context;
        // The placeholder string is all digits, so getView sends it down the resource branch; it
        // takes position 0 and shifts every queried path by one.
        if (usePlaceholder) {
            // drawable resource id, loaded as a resource in getView
            imagePaths.add(0, "2130837629");
        }
        imagePaths.addAll(queryImagePaths(context));
        // Copied after the placeholder is added, so a reset through replaceItems brings the
        // placeholder back too.
        allPaths.addAll(imagePaths);
    }

    /**
     * @return list of paths to available images, newest first
     */
    public static ArrayList<String> queryImagePaths(Context context) {
        ArrayList<String> imagePaths = new ArrayList<String>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // DISTINCT is prefixed to the column so the query asks for each DATA value once; ordering
        // by DATE_MODIFIED DESC puts the newest first.
        String[] projection = {
            "DISTINCT " + MediaStore.Images.Media.DATA
        };

        Cursor cursor = context.getContentResolver().query(
                uri,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        if (cursor != null) {
            int dataColumn = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            HashSet<String> folders = new HashSet<String>();

            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                if (!TextUtils.isEmpty(path)
                        && new File(path).exists()) {
                    imagePaths.add(path);
                    int lastSlash = path.lastIndexOf("/");
                    folders.add(path.substring(0, lastSlash));
                }
            }
            cursor.close();
        }

        return imagePaths;
    }

    /**
     * Get image path at specified position
     */
    public String getPath(int position) {
        return imagePaths.get(position);
    }

    public void replaceItems(ArrayList<String> list) {
        imagePaths.clear();
        // A null or empty list clears the filter: after filtering down to 3 paths,
        // replaceItems(null) restores every entry from allPaths.
        if (list != null && list.size() != 0) {
            imagePaths.addAll(list);
        } else {
            imagePaths.addAll(allPaths);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever replaceItems changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquaredImageView view = (SquaredImageView) convertView;
        // Inflates only when there is no recycled view; the scale type is set once at inflation
        // and recycled views keep it.
        if (view == null) {
            view = (SquaredImageView) ((LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.squared_image_view, parent,
                            false);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        String path = getPath(position);
        // Media-store paths contain slashes, so only the resource-id entry matches this pattern.
        if (path.matches("[0-9]+")) {
            MyPicasso.getInstance(context)
                    .load(Integer.parseInt(path))
                    .fit()
                    .placeholder(R.color.place_img_color)
                    .error(R.color.place_img_color)
                    .fit()
                    .tag(context)
                    .into(view);
        } else {
            MyPicasso.getInstance(context)
                    .load(new File(path))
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
}
