/*
 * Keeps its own copy of the items and, for each row, gets a helper from the subclass, tags it with
 * the item, lets convert bind it and returns the helper's view. Row types come from
 * MultiItemSupport when one is set, otherwise there is one type, 0. Mutators change the copy and
 * redraw at once, so each call redraws.
 */
package com.android.ignite.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that keeps its own copy of the items and binds each row through a helper H
 * (one per row view, reused with the view). Subclasses give the helper and fill it in convert.
 * With a MultiItemSupport the layout and view type are chosen per item, otherwise layoutResId
 * is used for every row. Every mutator redraws the list.
 */
public abstract class BaseHelperAdapter<T, H extends AdapterHelper> extends BaseAdapter {

    protected final Context context;
    protected int layoutResId;
    protected final List<T> data;
    /**
     * Null for single-layout adapters; when set it picks the view type of each row, and
     * layoutResId is then left at 0.
     */
    protected MultiItemSupport<T> mMultiItemSupport;

    public BaseHelperAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public BaseHelperAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        // Copying means later changes to the caller's list are not seen, and a null list starts
        // empty.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    public BaseHelperAdapter(Context context, MultiItemSupport<T> multiItemSupport) {
        // The null can match only the ArrayList parameter, so this goes to the MultiItemSupport
        // constructor with no items.
        this(context, null, multiItemSupport);
    }

    public BaseHelperAdapter(Context context, ArrayList<T> data, MultiItemSupport<T> multiItemSupport) {
        this.context = context;
        this.mMultiItemSupport = multiItemSupport;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        if (mMultiItemSupport != null) {
            return mMultiItemSupport.getViewTypeCount();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mMultiItemSupport != null) {
            // The type must lie from 0 to getViewTypeCount() minus 1, as BaseAdapter requires;
            // with 2 types, 0 or 1.
            return mMultiItemSupport.getItemViewType(position, data.get(position));
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The helper is tagged with the item before convert runs, so convert can read the current
        // item from it.
        final H helper = getAdapterHelper(position, convertView, parent);
        T item = getItem(position);
        helper.setTag(item);
        convert(helper, item);
        return helper.getConvertView();
    }

    /** The items themselves (not a copy). */
    public List<T> getList() {
        return data;
    }

    public void add(T elem) {
        data.add(elem);
        notifyDataSetChanged();
    }

    public void addAll(List<T> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }

    public void set(int index, T elem) {
        data.set(index, elem);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        data.remove(index);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /** Fills the row's helper with the item. */
    protected abstract void convert(H helper, T item);

    /** Gives the helper for this row, reusing the one held by convertView where it fits. */
    protected abstract H getAdapterHelper(int position, View convertView, ViewGroup parent);
}
