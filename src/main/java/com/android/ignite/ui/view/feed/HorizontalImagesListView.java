/*
 * Shows a horizontal strip of images, one per list item, each loaded from the item's IImage name.
 * set wraps the list in a CustomAdapter, whose getView delegates back to the outer getView so that
 * loading uses the outer view's resources and item layout. The layout id from setItemResource must
 * be set before the adapter creates views. Its root must be an ImageView, because the converted
 * view is cast to one.
 */
package com.android.ignite.ui.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.MyPicasso;

import java.util.ArrayList;

public class HorizontalImagesListView extends HorizontalListView {
    private int itemResource;

    public HorizontalImagesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The position is ignored, so every item uses the same layout.
     */
    public int getItemResource(int position) {
        return itemResource;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void set(ArrayList<Object> arrayList) {
        this.setAdapter(new CustomAdapter(arrayList));
    }

    public View getView(int position, View convertView, ViewGroup parent, CustomAdapter adapter) {
        if (convertView == null) {
            convertView = adapter.mInflater.inflate(getItemResource(position), parent, false);

        }
        // Each item must implement IImage; its name is turned into an image URL sized to
        // profile_avatar on both sides.
        Object value = adapter.getItem(position);
        String name = ((IImage) value).getName();
        int width = (int) getResources().getDimension(R.dimen.profile_avatar);
        String avatarUrl = ApiUrls.getImageUrl(name, width, width);
        MyPicasso.getInstance(getContext())
                .load(avatarUrl)
                .placeholder(R.drawable.default_portrait)
                .error(R.drawable.default_portrait).fit()
                .tag(getContext()).into((ImageView) convertView);

        // The item is kept as the view's tag so it can be read back from the view.
        convertView.setTag(value);
        return convertView;
    }

    public interface IImage {

        public String getName();
    }

    public class CustomAdapter extends BaseAdapter {
        public LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        private ArrayList<Object> data;

        public CustomAdapter(ArrayList<Object> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            try {
                return data.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 7 and above report type 0 and earlier ones type 1, so views are recycled
            // only within each group; both groups inflate the same layout.
            return (position >= 7) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return HorizontalImagesListView.this.getView(position, convertView, parent, this);
        }
    }
}
