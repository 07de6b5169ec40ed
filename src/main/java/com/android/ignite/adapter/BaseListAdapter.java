/*
 * Answers count, item and id from one shared ArrayList, treating a null list as empty for both the
 * count and clear; row ids are simply positions.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base for the list adapters that show one caller-owned ArrayList. The list is kept by reference,
 * so the caller changes it and then calls notifyDataSetChanged; subclasses write getView.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList<?> list;

    public BaseListAdapter(Context context, ArrayList<?> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the AdapterView never calls getItem on it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    /** Empties the shared list and redraws. */
    public void clear() {
        if (list != null) {
            list.clear();
        }
        notifyDataSetChanged();
    }
}
