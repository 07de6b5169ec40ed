/*
 * Renders the left column of a condition picker, where each row shows an element's toString()
 * text. The row whose index equals selectedPosition gets a white background and every other row
 * gets a fixed color. Callers choose the row with setSelectedPosition and must refresh the list
 * themselves, because the setter only stores the index.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;

public class CourseConditionLeftAdapter extends BaseListAdapter
{
    /**
     * -1 matches no index, so no row is marked until a position is set.
     */
    private int selectedPosition = -1;
    private int highlightColor;

    public CourseConditionLeftAdapter(Context context, ArrayList<?> list) {
        super(context, list);
        highlightColor = context.getResources().getColor(R.color.orange);
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate( R.layout.adapter_course_condition_left, null);
        }
        TextView nameTv = (TextView) ViewFinder.findViewCached(convertView, R.id.nameTv);
        nameTv.setText(list.get(position).toString());

        // Both branches set a background so a recycled row does not keep the previous row's
        // highlight.
        if (position == selectedPosition) {
            nameTv.setBackgroundColor(Color.WHITE);
        } else {
            nameTv.setBackgroundColor(Color.parseColor("#F3F2F1"));
        }

        return convertView;
    }

}
