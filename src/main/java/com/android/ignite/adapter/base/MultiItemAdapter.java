/*
 * Binds list rows through AdapterHelper, picking each row's layout either from one fixed layout
 * resource or, when a MultiItemSupport is given, per item from its position and data. The
 * constructors only forward to the base adapter; getAdapterHelper works out the layout id and
 * hands it to AdapterHelper.get.
 */
package com.android.ignite.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiItemAdapter<T> extends BaseHelperAdapter<T, AdapterHelper>{
    public MultiItemAdapter(Context context, int layoutResId)
    {
        super(context,layoutResId);
    }
    public MultiItemAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }


    public MultiItemAdapter(Context context,MultiItemSupport<T> multiItemSupport) {
        super(context, multiItemSupport);
    }

    public MultiItemAdapter(Context context, ArrayList<T> data,MultiItemSupport<T> multiItemSupport) {
        super(context, data, multiItemSupport);
    }
    @Override
    protected AdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent)
    {
        // The per-item layout id matters because AdapterHelper.get reuses a recycled row only when
        // its layout id matches; otherwise it inflates a new one.
        if (mMultiItemSupport != null) {
            return AdapterHelper.get(context, convertView, parent, mMultiItemSupport.getLayoutId(position, data.get(position)), position);
        } else {
            return AdapterHelper.get(context, convertView, parent, layoutResId, position);
        }
    }

}
