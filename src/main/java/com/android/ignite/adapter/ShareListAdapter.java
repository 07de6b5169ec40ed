/*
 * Adapter that binds share-target items, each an icon resource and a label, to list rows. It
 * relies on the inflater, context and list held by BaseListAdapter.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.ShareListEntity;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;

public class ShareListAdapter extends BaseListAdapter {

    public ShareListAdapter(Context context, ArrayList<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        if (view == null) {
            // A row is inflated only when no recycled view is given; otherwise the old row is
            // reused and overwritten below.
            view = inflater.inflate(R.layout.adapter_share_list_item, null);
        }

        // Every element must be a ShareListEntity, because any other type throws
        // ClassCastException on this cast.
        ShareListEntity entity = (ShareListEntity) list.get(position);
        
        ImageView iv = (ImageView) ViewFinder.findViewCached(view, R.id.iv);
        TextView tv = (TextView) ViewFinder.findViewCached(view, R.id.tv);
        
        iv.setImageResource(entity.image);
        tv.setText(entity.text);

        // The entity is stored on the row under R.id.data, so code holding the row view can read
        // the entity back.
        view.setTag(R.id.data, entity);

        return view;
    }

}
