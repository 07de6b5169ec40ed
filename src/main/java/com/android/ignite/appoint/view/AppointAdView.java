/*
 * Shows one advertisement as an image the width of the screen, with an optional caption, sized
 * from the screen width and a configured aspect ratio. The child views are looked up once in
 * onFinishInflate, so the view must be inflated from a layout that has image and desc before set
 * is called. setPosition should come before set and before layout, because the position chooses
 * the placeholder color and whether the first-item extra height applies. The image is requested at
 * the same size onMeasure lays out.
 */
package com.android.ignite.appoint.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.appoint.bo.AppointAd;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.widget.IView;
import com.android.ignite.util.Config;
import com.android.ignite.util.URLConfig;

/**
 * 预约广告View
 * 
 */

public class AppointAdView extends FrameLayout implements IView<AppointAd> {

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

	public AppointAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and fixes the size exactly: with a 1080 px screen and a
		// ratio of 0.5 the image is 540 px tall.
		int width = Config.getScreenWidth();
		int height = (int) (width * Config.getAdImageRatio());

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);

		if (position == 0) {
			// Add top height when it is first item
			heightMeasureSpec += topHeight;
		}

		// The image keeps the computed ratio height even when the first item's frame is taller.
		LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
		lp.height = height;
		imageView.setLayoutParams(lp);
		System.err.println("lp:" + lp);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (!isInEditMode()) {
			// Read once here; it is used only for the item at position 0.
			topHeight = (int) getContext().getResources().getDimension(
					R.dimen.item_height);

			imageView = (ImageView) this.findViewById(R.id.image);

			descView = (TextView) this.findViewById(R.id.desc);
		}
	}

	public void setPosition(int pos) {
		this.position = pos;
	}

	@Override
	public void set(AppointAd ad) {
		this.appointAd = ad;
		String ad_text = ad.getText();
		// INVISIBLE rather than GONE keeps the caption's space, so ads with and without text take
		// the same room.
		if (TextUtils.isEmpty(ad_text)) {
			descView.setVisibility(View.INVISIBLE);
		} else {
			descView.setVisibility(View.VISIBLE);
			descView.setText(ad_text);
		}

		int width = Config.getScreenWidth();
		int height = (int) (width * Config.getAdImageRatio());

		// Requests the image at the same width and height that onMeasure uses, and fit() scales it
		// into the view.
		String uri = URLConfig.getUrlDownloadOtherImage(ad.getImage(), width,
				height);
		Context context = getContext();

		// Even and odd positions alternate placeholder and error colors; tagging each load with
		// this view lets the loads be grouped by view.
		if (position % 2 == 0) {
			MyPicasso
					.with(context)
					.load(uri)//
					.placeholder(R.color.place_img_color3)//
					.error(R.color.place_img_color3)//
					.fit()//
					.tag(this)//
					.into(imageView);
		} else {
			MyPicasso
					.with(context)
					.load(uri)//
					.placeholder(R.color.place_img_color2)//
					.error(R.color.place_img_color2)//
					.fit()//
					.tag(this)//
					.into(imageView);
		}
	}

	public AppointAd getAppointAd() {
		return appointAd;
	}

}
