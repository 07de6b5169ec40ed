/*
 * Sizes a frame layout from the screen width instead of its parent's constraints. It forces exact
 * dimensions on itself and passes them on to its children.
 */
package com.android.ignite.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.ignite.util.Config;

/** 宽度为屏幕宽度、高宽比为 9:16 的布局 */
public class CourseDetailFrameLayout extends FrameLayout {

	public CourseDetailFrameLayout(Context context) {
		super(context);
	}

	public CourseDetailFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CourseDetailFrameLayout(Context context, AttributeSet attrs,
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
		int width = Config.getScreenWidth();
		// 0.5625 is 9/16; for example, width 1080 gives 607.5, truncated to 607.
		int height = (int) (width * 0.5625f);
		// EXACTLY specs override whatever the parent offered, so the declared layout width and
		// height have no effect.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
