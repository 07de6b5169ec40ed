/*
 * Fills a horizontal strip with tribe tiles, each an image over a name. Most tiles show a clan's
 * name and avatar, loaded at a 90dp square through Picasso. The two special viewType values
 * instead show fixed join and create prompts with bundled drawables. TribeHotPostAdapter uses
 * these to build its header rows.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.ClanResponseEntity;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;

public class TribeHorizontalListAdapter extends BaseListAdapter{

    /**
     * Avatar request size in pixels, computed once from 90dp for the device density.
     */
    private int imgW;

    public TribeHorizontalListAdapter(Context context, ArrayList<?>  list) {
        super(context, list);
        imgW = DensityUtils.dpToPx(context, 90);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.adapter_tribe_horizontal_item, null);
        }
        // Every element of the list given to the base class must be a ClanListEntity; anything
        // else throws ClassCastException here.
        ClanResponseEntity.ClanListEntity entity = (ClanResponseEntity.ClanListEntity) list.get(position);

        TextView nameTv = ViewFinder.findViewCached(convertView, R.id.nameTv);
        ImageView iv = ViewFinder.findViewCached(convertView, R.id.iv);

        // viewType 1 and 2 are the placeholder tiles that TribeHotPostAdapter.setMyTribeData adds
        // when the user has no tribes.
        if(entity.viewType == 1) {
            iv.setImageResource(R.drawable.tribe_join_img);
            nameTv.setText("加入部落");
        } else if (entity.viewType == 2) {
            iv.setImageResource(R.drawable.tribe_create_img);
            nameTv.setText("创建部落");
        }else if (entity.clan != null) {
            nameTv.setText(entity.clan.name);

            // A clan without an avatar gets the default drawable right away, with no network
            // request. Otherwise the same drawable serves as placeholder and error image.
            if(TextUtils.isEmpty(entity.clan.avatar)) {
                iv.setImageResource(R.drawable.tribe_default_img);
            } else {
                String avatar = ApiUrls.getImageUrl(entity.clan.avatar, imgW, imgW);
                MyPicasso.with(context.getApplicationContext()).load(avatar).placeholder(R.drawable.tribe_default_img).error(R.drawable.tribe_default_img).into(iv);
            }
        }
        return convertView;
    }
}
