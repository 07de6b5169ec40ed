/*
 * Lists popular calorie entries with a name and a small remote icon. The icon is requested at a
 * fixed pixel size computed once in the constructor.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.ResponseFoodCalorieEntity;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ViewFinder;

public class HotCalorieAdapter extends ArrayAdapter<ResponseFoodCalorieEntity.CalorieEntity> {

    LayoutInflater inflater;
    int mode;
    int imageSize;

    public HotCalorieAdapter(Context context, int mode) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        // 25 dp is converted to pixels once; the result is used as both the width and the height
        // of the requested image.
        imageSize = DensityUtils.dpToPx(context.getApplicationContext(), 25.0F);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.adapter_hot_calorie_item, null);
        }

        TextView tv_name = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_name);
        ImageView iv_icon = (ImageView) ViewFinder.findViewCached(convertView, R.id.iv_icon);

        ResponseFoodCalorieEntity.CalorieEntity feed = getItem(position);
        tv_name.setText(feed.name);

        if (!TextUtils.isEmpty(feed.img_key)) {
            // The URL is built from img_key, and imageSize is appended as the width and height
            // parameters, so the server returns an image of exactly that pixel size.
            String imgUrl = "http://pic3.cdn.example/" + feed.img_key + "?imageView2/1/interlace/1/w/" + imageSize + "/h/" + imageSize;
            MyPicasso.getInstance(convertView.getContext().getApplicationContext()).load(imgUrl).into(iv_icon);
        } else {
            // For a row with no image key, any pending load on the recycled ImageView is cancelled
            // and the drawable is cleared, so an earlier row's icon cannot appear later.
            MyPicasso.getInstance(convertView.getContext().getApplicationContext()).cancelRequest(iv_icon);
            iv_icon.setImageDrawable(null);
        }

        return convertView;
    }
}
