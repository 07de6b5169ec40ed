/*
 * Detects the soft keyboard opening and closing from the heights this layout is measured at.
 * onMeasure keeps the tallest height seen so far. It compares each new height against that maximum
 * and notifies every registered listener only when the keyboard state changes. Listeners are added
 * and removed through the two list methods.
 */
package com.android.ignite.ui.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 自定义布局RelativeLayout,添加监听键盘弹出、隐藏的功能
 */
public class SoftKeyboardListenRelativeLayout extends RelativeLayout {
	
	/**
	 * A height at or below 80% of the tallest height seen counts as the keyboard being shown.
	 */
	private static final float DETECT_ON_SIZE_PERCENT = 0.8f;
	
	private List<SoftKeyboardLsner> lsners = new ArrayList<SoftKeyboardLsner>();
	/**
	 * Only grows. It holds the tallest measured height, which is taken as the keyboard-closed
	 * height.
	 */
	private float layoutMaxH = 0;
	private boolean isKeyboardShown = false;

	@SuppressLint("NewApi")
	public SoftKeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SoftKeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoftKeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int h = View.MeasureSpec.getSize(heightMeasureSpec);
		if (h > layoutMaxH) {
			layoutMaxH = h;
		}
		if (layoutMaxH != 0) {
			// Example: with a maximum of 1920 and h of 1200, per is 0.625, which is at most 0.8,
			// so a hidden keyboard switches to shown.
			float per = h / layoutMaxH;
			// The isKeyboardShown flag makes listeners fire once per transition, not once per
			// measure pass.
			if (isKeyboardShown == false && per <= DETECT_ON_SIZE_PERCENT) {
				isKeyboardShown = true;
				for (SoftKeyboardLsner lsner : lsners) {
					lsner.onSoftKeyboardShow();
				}
			} else if (isKeyboardShown && per > DETECT_ON_SIZE_PERCENT) {
				isKeyboardShown = false;
				for (SoftKeyboardLsner lsner : lsners) {
					lsner.onSoftKeyboardHide();
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 添加键盘监听器
	 */
	public void addSoftKeyboardLsner(SoftKeyboardLsner lsner) {
		// The same listener can be added twice, and it is then called twice.
		lsners.add(lsner);
	}

	/**
	 * 移除键盘监听器
	 */
	public void removeSoftKeyboardLsner(SoftKeyboardLsner lsner) {
		lsners.remove(lsner);
	}

	public interface SoftKeyboardLsner {
		void onSoftKeyboardShow();

		void onSoftKeyboardHide();
	}
}
