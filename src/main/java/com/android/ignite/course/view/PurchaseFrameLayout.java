/*
 * Sizes a purchase tile to half of the screen width left after three margins, with a height of
 * 0.84 of that width, giving a two-column grid. The parent's constraints are replaced by these
 * exact sizes.
 */
package com.android.ignite.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.ignite.R;
import com.android.ignite.util.Config;

public class PurchaseFrameLayout extends FrameLayout {

	public PurchaseFrameLayout(Context context) {
		super(context);
	}

	public PurchaseFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PurchaseFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// In the layout editor, measuring falls back to the specs the parent offered.
		if (isInEditMode()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// 两列布局：屏幕宽度减去三个间距后平分
		float d_15 = getResources().getDimension(R.dimen.dimension_15);
		// For example, a 1080 screen with a margin of 30 gives (1080 - 90) / 2 = 495 wide, and 495
		// * 0.84 = 415.8, truncated to 415 high.
		int width = (int) ((Config.getScreenWidth() - d_15 * 3f) / 2.0f);
		int height = (int) (width * 0.84f);

		// Exact specs make the parent's offered size irrelevant.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
