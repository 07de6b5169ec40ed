/*
 * Shows each list element as plain text in a tag cell, using the element's toString(), so the list
 * can hold any objects whose string form is the label.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;

public class CoachTagAdapter extends BaseListAdapter
{

    public CoachTagAdapter(Context context, ArrayList<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate( R.layout.adapter_coach_tag, null);
        }
        // A recycled row keeps its inflated layout and only has its text replaced, so each
        // position shows its own label.
        TextView tagTv = (TextView) ViewFinder.findViewCached(convertView, R.id.tagTv);
        tagTv.setText(list.get(position).toString());
        return convertView;
    }

}
