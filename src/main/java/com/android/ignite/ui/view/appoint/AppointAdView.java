/*
 * Shows one appointment ad as a screen-width image with optional caption text. onFinishInflate
 * caches the child views and a top-height dimension. setPosition records the row index, and set
 * binds an AppointAd by filling the caption and starting an image load. onMeasure forces the size
 * from the screen width and a configured aspect ratio, and adds the top height only for the row at
 * position 0. Both onMeasure and set read position, so setPosition must come before set and before
 * layout for the height and placeholder color to match the row.
 */
package com.android.ignite.ui.view.appoint;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.appoint.AppointAd;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.MyPicasso;

public class AppointAdView extends FrameLayout {
    private ImageView imageView;
    private TextView descView;
    private AppointAd appointAd;
    private int topHeight;
    private int position;

    public AppointAdView(Context context) {
        super(context);
    }

    public AppointAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppointAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AppointAd getAppointAd() {
        return appointAd;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            // getDimension returns pixels as a float. Truncated to an int, it is the extra space
            // onMeasure adds above the first row.
            topHeight = (int) getContext().getResources().getDimension(R.dimen.item_height);
            imageView = (ImageView) findViewById(R.id.image);
            descView = (TextView) findViewById(R.id.desc);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = Config.getScreenWidth();
        // Example: a 1080-pixel screen with ratio 0.5 gives a 540-pixel image height, which is
        // used for both the image view and this view.
        int height = (int) (width * Config.getAdImageRatio());
        int wms = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int hms = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Both specs are EXACTLY, so the parent's measure specs are ignored. Row 0 becomes height
        // plus topHeight, for example 540 plus the item_height dimension, while the image itself
        // stays at height.
        if (position == 0) {
            hms = MeasureSpec.makeMeasureSpec(height + topHeight, MeasureSpec.EXACTLY);
        }
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.height = height;
        imageView.setLayoutParams(lp);
        System.err.println("lp:" + lp);
        super.onMeasure(wms, hms);

    }

    public void set(AppointAd appointAd) {
        this.appointAd = appointAd;
        String desc = appointAd.getText();
        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(INVISIBLE);
        } else {
            descView.setVisibility(VISIBLE);
            descView.setText(desc);
        }
        int width = Config.getScreenWidth();
        int height = (int) (width * Config.getAdImageRatio());
        String cover = appointAd.getImage();
        // The same width and height as onMeasure go to the URL builder, so the requested image
        // matches the slot it fills.
        String url = ApiUrls.getCoverImageUrl(cover, width,height);
        Context context = getContext();
        // Even positions use one placeholder and error color and odd positions another, so
        // neighbouring rows alternate while loading. tag(this) groups the request under this view,
        // and fit() sizes it to the image view that onMeasure sized.
        if (position % 2 == 0) {
            MyPicasso.getInstance(context).load(url).
                    placeholder(
                            R.color.place_img_color3).error(R.color.place_img_color3).fit().tag(this).into(imageView);
        } else {
            MyPicasso.getInstance(context).load(url).
                    placeholder(
                            R.color.place_img_color2).error(R.color.place_img_color2).fit().tag(this).into(imageView);
        }
    }

    public void set(Object o) {
        set((AppointAd) o);
    }

    public void setPosition(int position) {
        this.position = position;

    }
}
