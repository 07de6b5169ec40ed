/*
 * Animated on/off switch built from a circle image sliding along a line image. The constructor
 * inflates the layout and prepares two animator sets. onSet slides the circle to lineWidth, and
 * offSet slides it back to 0. Both shrink the circle to nothing and back along the way. State,
 * images and the SwitchCallback are updated only in each set's end listener. A tap plays the set
 * for the opposite state with the callback on. setIsOnState plays one instantly with the callback
 * off. Outside edit mode the constructor must finish before onClick or setIsOnState can be used,
 * because both sets are built there.
 */
package com.android.ignite.ui.customView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.ignite.R;

/**
 * @desc 自定义开关
 */
public class SwitchView extends LinearLayout implements View.OnClickListener {
	private AnimatorSet onSet;
	private AnimatorSet offSet;
	private int duration = 500;
	
	/**
	 * Cleared by setIsOnState so that setting the state from code does not notify the callback.
	 * onClick sets it again.
	 */
	boolean needCallback = true;
	
	/* 开关当前状态 */
	boolean isOn = false;
	ImageView circleIv;
	ImageView lineIv;
	private int lineWidth;
	SwitchCallback callback;

	public interface SwitchCallback {
		void onSwitch(boolean isOn);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing is inflated and the animator sets stay null.
		if (!isInEditMode()) {
			View view = LayoutInflater.from(context).inflate(R.layout.layout_switch_view, null);
			circleIv = (ImageView) view.findViewById(R.id.circleImg);
			lineIv = (ImageView) view.findViewById(R.id.lineImg);
			addView(view);
			setOnClickListener(this);

			onSet = new AnimatorSet();

			float translationX = circleIv.getTranslationX();
			lineWidth = (int) getResources().getDimension(R.dimen.switch_line_width);
			// The circle moves from its starting translation to lineWidth while its scale goes 1,
			// 0, 1 on both axes.
			onSet.playTogether(ObjectAnimator.ofFloat(circleIv, "translationX", translationX, lineWidth), ObjectAnimator.ofFloat(circleIv, "scaleX", 1f, 0, 1f),
					ObjectAnimator.ofFloat(circleIv, "scaleY", 1f, 0, 1f));
			onSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					circleIv.setImageResource(R.drawable.switch_circle_on);
					lineIv.setBackgroundResource(R.drawable.switch_line_on);

					// isOn changes only when the animation finishes. A second tap during the
					// animation still sees the old state.
					isOn = true;

					if (callback != null && needCallback) {
						callback.onSwitch(isOn);
					}
				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}
			});
			onSet.setDuration(duration);

			offSet = new AnimatorSet();
			// The off set slides the circle back from lineWidth to 0 with the same shrink and
			// grow.
			offSet.playTogether(ObjectAnimator.ofFloat(circleIv, "translationX", lineWidth, 0), ObjectAnimator.ofFloat(circleIv, "scaleX", 1f, 0, 1f),
					ObjectAnimator.ofFloat(circleIv, "scaleY", 1f, 0, 1f));
			offSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					circleIv.setImageResource(R.drawable.switch_circle);
					lineIv.setBackgroundResource(R.drawable.switch_line);

					isOn = false;

					if (callback != null && needCallback) {
						callback.onSwitch(isOn);
					}
				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}
			});
			offSet.setDuration(duration);
		}
	}

	public boolean isOnState() {
		return isOn;
	}

	@Override
	public void onClick(View v) {
		// Restores the normal duration, because setIsOnState may have set it to 0.
		onSet.setDuration(duration);
		offSet.setDuration(duration);
		needCallback = true;
		if (isOn) {
			// 执行关闭动画
			offSet.start();
		} else {
			// 执行打开动画
			onSet.start();
		}
	}

	/**
	 * 设置开关状态， 显示初始状态(是否有动画过程)
	 */
	public void setIsOnState(boolean isON) {
		// isOn is set at once. The zero-duration animation's end listener sets it to the same
		// value and updates the images.
		isOn = isON;
		needCallback = false;
		if (isON) {
			onSet.setDuration(0);
			onSet.start();
		} else {
			offSet.setDuration(0);
			offSet.start();
		}
	}

	public void setSwitchCallback(SwitchCallback callback) {
		this.callback = callback;
	}
}
