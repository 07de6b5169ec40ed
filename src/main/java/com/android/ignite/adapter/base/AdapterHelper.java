package com.android.ignite.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class AdapterHelper {

    public int layoutId;
    Object tag;
    private final SparseArray<View> views;
    private View convertView;
    private int position;
    private final Context context;

    protected AdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.layoutId = layoutId;
        this.views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * Reuses the helper stored on convertView when its layout matches, otherwise inflates a new one.
     */
    static AdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {

        AdapterHelper baseViewHolder = null;
        if (convertView == null) {
            baseViewHolder = new AdapterHelper(context, parent, layoutId, position);
        } else {
            baseViewHolder = (AdapterHelper) convertView.getTag();
            if (baseViewHolder.layoutId != layoutId) {
                baseViewHolder = new AdapterHelper(context, parent, layoutId, position);
            } else {
                baseViewHolder.position = position;
            }
        }
        return baseViewHolder;

    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * Will set the text of a TextView.
     *
     * @param viewId The view id.
     * @param value  The text to put in the text view.
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setText(int viewId, String value) {
        TextView view = findView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * Will set the image of an ImageView from a resource id.
     *
     * @param viewId     The view id.
     * @param imageResId The image resource id.
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = findView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public void setTag(Object object) {
        tag = object;
    }

    /**
     * Add an action to set the visibility of a view.
     *
     * @param viewId     A resource id for a {@link View}.
     * @param visibility The visibility
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setVisible(int viewId, boolean visibility) {
        findView(viewId).setVisibility(visibility ? View.VISIBLE : View.GONE);
        return this;
    }



    public AdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Will return the convertView position in the list of items.
     *
     * @return The position inside the list.
     */
    public int getPosition() {
        if (position == -1) {
            throw new IllegalStateException("Use BaseAdapterHelper constructor " +
                    "with position if you need to retrieve the position.");
        }
        return position;
    }

    /**
     * Will return the view searching in the view cache or if not added yet calls findViewById.
     *
     * @param viewId A resource id for a {@link View}.
     * @param <T>    The expected View class.
     * @return The view related to the input viewId.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId) {
        View v = views.get(viewId);
        if (v == null) {
            v = convertView.findViewById(viewId);
            views.put(viewId, v);
        }
        return (T) v;
    }

    /**
     * Will set the background of a view from a resource id.
     *
     * @param viewId        A resource id for a {@link View}.
     * @param drawableResId The background resource id.
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setBackgroundResource(int viewId, int drawableResId) {
        findView(viewId).setBackgroundResource(drawableResId);
        return this;
    }

    public AdapterHelper setImageUrl(int viewId, String uri) {
        ImageView imageView = findView(viewId);
        Picasso.with(context).load(uri).into(imageView);
        return this;
    }

    public AdapterHelper setTextColor(int viewId, int color) {
        TextView view = findView(viewId);
        view.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

}
