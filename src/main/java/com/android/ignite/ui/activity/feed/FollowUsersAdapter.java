/*
 * Adapter for a strip or grid of followed users that keeps its own copy of the supplied list.
 * Positions 0–6 inflate iconLayout and show the avatar image with a coach or expert badge. From
 * position 7 on it inflates textLayout, whose root is a TextView, and shows the user's avatar
 * field as its text. Image size comes from the optional itemWidth/itemHeight, falling back to
 * dimension_40 when either is 0.
 */
package com.android.ignite.ui.activity.feed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.MyPicasso;

import java.util.ArrayList;

public class FollowUsersAdapter extends BaseAdapter {

    /**
     * Filled once in the constructor by copying, so later changes to the caller's list do not show
     * here.
     */
    private ArrayList<User> list = new ArrayList<User>();
    private int itemWidth;
    private int itemHeight;
    protected int iconLayout = R.layout.follow_cycle_image;
    protected int textLayout = R.layout.follow_cycle_text;

    public FollowUsersAdapter(ArrayList<User> follows) {

        this.list.addAll(follows);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type mirrors getLayout, so a recycled convertView always comes from the same
        // layout as the position being bound.
        return getLayout(position) == textLayout ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(getLayout(position), parent, false);

        }
        // Only used in the icon branch; in a text cell this lookup may find nothing.
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        if (getLayout(position) == textLayout) {
            // the text cell shows the avatar field as its label
            String avatar = ((User) getItem(position)).getAvatar();
            ((TextView) convertView).setText(avatar);
        } else {
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            User user = (User) getItem(position);
            ImageView badge = (ImageView) convertView.findViewById(R.id.badge);
            // A coach flag takes priority over the expert flag; with neither flag set, the badge
            // is removed from the layout.
            if (user.is_coach == 1) {
                badge.setVisibility(View.VISIBLE);
                badge.setBackgroundResource(R.drawable.icon_auth_coach);
            } else if (user.is_expert == 1) {
                badge.setVisibility(View.VISIBLE);
                badge.setBackgroundResource(R.drawable.daren);
            } else {
                badge.setVisibility(View.GONE);
            }
            
            int w = getItemWidth();
            Resources resources = parent.getResources();
            // 0 means no size was set, so the dimension_40 resource is used, for example when the
            // caller never calls setItemWidth.
            if (w == 0) {
                w = (int) resources.getDimension(R.dimen.dimension_40);
            }
            int h = getItemHeight();
            if (h == 0) {
                h = (int) resources.getDimension(R.dimen.dimension_40);
            }

            // The image URL is built for the final w×h. Tagging the request with the context
            // groups this adapter's loads under that context in Picasso.
            String url = ApiUrls.getImageUrl(user.getAvatar(), w, h);
            MyPicasso.getInstance(context).load(url)
                .placeholder(R.drawable.coach_default_photo)
                .error(R.drawable.coach_default_photo)
                .fit().tag(context).into(icon);

        }
        return convertView;
    }

    /**
     * A fixed cutoff: position 6 is an icon cell and position 7 is the first text cell.
     */
    public int getLayout(int position) {
        return position >= 7 ? textLayout
            : iconLayout;
    }

    /**
     * Layout setters should be called before any views are created, because getItemViewType
     * compares against the current textLayout.
     */
    public void setIconLayout(int layout) {
        iconLayout = layout;
    }

    public void setTextLayout(int textLayout) {
        this.textLayout = textLayout;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

}
