/*
 * Lists clans with avatar, name, post count and member count, reusing row views and finding child
 * views through ViewFinder. The avatar is requested at 40dp converted to pixels. The row layout
 * comes from getAdapterItemLayout, which a subclass can override to swap layouts while keeping
 * this binding.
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

public class HotTribeListAdapter extends BaseListAdapter {

    private int imgW;

	public HotTribeListAdapter(Context context, ArrayList<?> list) {
		super(context, list);

        // Pixel size for avatar requests, used for both width and height; for example, 40dp at
        // density 3 is 120px.
        imgW= DensityUtils.dpToPx(context.getApplicationContext(),40);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(getAdapterItemLayout(), null);
		}
		ClanResponseEntity.ClanListEntity entity=(ClanResponseEntity.ClanListEntity) list.get(position);

		ImageView photoImg=(ImageView) ViewFinder.findViewCached(convertView, R.id.photoImg);
		TextView nameTv = (TextView) ViewFinder.findViewCached(convertView, R.id.nameTv);
		TextView postNumTv=(TextView) ViewFinder.findViewCached(convertView, R.id.postNumTv);
		TextView clansManNumTv=(TextView) ViewFinder.findViewCached(convertView, R.id.clansManNumTv);

        String avatar=entity.clan.avatar;
        // An empty avatar shows the default picture directly; otherwise the same picture serves as
        // the placeholder and the error image.
        if(TextUtils.isEmpty(avatar)){
            photoImg.setImageResource(R.drawable.tribe_default_img);
        }else {
            avatar= ApiUrls.getImageUrl(avatar,imgW,imgW);
            MyPicasso.with(context.getApplicationContext())
                    .load(avatar)
                    .placeholder(R.drawable.tribe_default_img)
                    .error(R.drawable.tribe_default_img)
                    .into(photoImg);
        }
        // Setting empty text explicitly clears a name left over from a recycled row.
        if(TextUtils.isEmpty(entity.clan.name)){
			nameTv.setText("");
		}else{
			nameTv.setText(entity.clan.name);
		}
		postNumTv.setText(String.valueOf(entity.clan.feeds_count));
		clansManNumTv.setText(String.valueOf(entity.clan.members_count));
        // The entity is attached to the row under R.id.data, so code holding the view can recover
        // which clan it shows.
        convertView.setTag(R.id.data,entity);
		return convertView;
	}
	
	public int getAdapterItemLayout(){
		return R.layout.adapter_hottribe_list_item;
	}

}
