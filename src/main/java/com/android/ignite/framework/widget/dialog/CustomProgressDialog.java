/*
 * Loading dialog that shows a message above an image, which fades and flips while switching among
 * nine drawables at random. The constructor inflates the layout so setMessage works before show.
 * If the dialog is not already showing, show inflates the layout again, re-applies the stored
 * message and starts an endlessly repeating 600 ms animator. That animator's update listener
 * drives alpha and Y rotation, and Listener picks a new random image on each repeat. dismiss and
 * cancel stop the animator after closing the window.
 */
package com.android.ignite.framework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

public class CustomProgressDialog extends Dialog {
	private ImageView mLoading;
	private int[] loadingImages;
	private int imageIndex;
	private ObjectAnimator objectAnimator;
	private ValueAnimator.AnimatorUpdateListener updateListener;
	private Listener l;
	private CharSequence message;
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		loadingImages = new int[] { R.drawable._1, R.drawable._2,
				R.drawable._3, R.drawable._4, R.drawable._5, R.drawable._6,
				R.drawable._7, R.drawable._8, R.drawable._9 };
		imageIndex = 0;
		// A BitmapDrawable without a bitmap draws nothing, so only the dialog layout is visible.
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		this.setContentView(R.layout.rotating_dialog);
		mLoading = (ImageView) findViewById(R.id.loading_image);
		// Touches outside the window do not close the dialog.
		setCanceledOnTouchOutside(false);
	}

	public CustomProgressDialog(Context context) {
		this(context, R.style.dialogStyle);
	}

	/**
	 * nextInt(9) yields 0 to 8, the nine valid indexes of loadingImages.
	 */
	private int getRandomValue() {
		Random r = new Random();
		return r.nextInt(9);
	}
	@Override
	public void show() {
		// Prevents re-inflating and starting a second animator while already visible.
		if(!isShowing()) {
			this.getWindow().setBackgroundDrawable(new BitmapDrawable());
			this.setContentView(R.layout.rotating_dialog);
			mLoading = (ImageView) findViewById(R.id.loading_image);
			((TextView) findViewById(R.id.tv_dialog)).setText(message);
			updateListener = new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The value runs from 1 to 0 each cycle; at 0.5 the image is half transparent
					// and rotated -90 degrees, edge-on.
					float value = ((Float) animation.getAnimatedValue())
							.floatValue();

					mLoading.setAlpha(value);
					mLoading.setRotationY(-180.0f * value);
				}
			};
			imageIndex = getRandomValue();
			mLoading.setImageResource(loadingImages[imageIndex]);
			l = new Listener();
			objectAnimator = ObjectAnimator
					.ofFloat(mLoading, "think", 1.0f, 0.0f).setDuration(600);
			objectAnimator.addListener(l);
			objectAnimator.addUpdateListener(updateListener);
			// With infinite repeats, onAnimationRepeat swaps the image every 600 ms and the
			// animation ends only when cancelled.
			objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			objectAnimator.start();
			super.show();
		}
	}
	@Override
	public void dismiss() {
		super.dismiss();
		if(objectAnimator!=null) {
			objectAnimator.cancel();
		}
	}
	@Override
	public void cancel() {
		super.cancel();
		if(objectAnimator!=null) {
			objectAnimator.cancel();
		}
	}
	/**
	 * Updates the current TextView and keeps the text for show; returns this so calls can be
	 * chained.
	 */
	public CustomProgressDialog setMessage(CharSequence message) {
		this.message = message;
		TextView text = (TextView) findViewById(R.id.tv_dialog);
		text.setText(message);
		return this;
	}

	private final class Listener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Restores full opacity after cancelling leaves the image partly faded.
			mLoading.setAlpha(1);
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			imageIndex = getRandomValue();
			mLoading.setImageResource(loadingImages[imageIndex]);
		}

	}
}
