/*
 * Loading dialog that flips a randomly chosen frame image. show rebuilds the content and starts an
 * endlessly repeating 600 ms animator whose value runs from 1 to 0, and RotationUpdateListener
 * turns each value into alpha and Y rotation on imageView. AnimatorCallback swaps in another
 * random frame at each repeat, and cancel and dismiss stop the animator.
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

/** show a rotating dialog */
public class RotatingDialog extends Dialog {

    private ObjectAnimator animator;
    private AnimatorCallback animatorListener;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    /**
     * Nine frames; pickRandomFrame hard-codes that count, so the two must change together.
     */
    private int[] frameDrawables = {R.drawable._1, R.drawable._2, R.drawable._3, R.drawable._4, R.drawable._5,
            R.drawable._6, R.drawable._7, R.drawable._8, R.drawable._9 };
    private int frameIndex = 0;
    ImageView imageView;
    private CharSequence message;

    public RotatingDialog(Context context) {
        this(context, R.style.dialogStyle);
    }

    public RotatingDialog(Context context, int themeResId) {
        super(context, themeResId);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.rotating_dialog);
        imageView = (ImageView) findViewById(R.id.loading_image);
        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false);
    }

    /** return a random number within range from 0 to frameDrawables.length - 1 */
    private int pickRandomFrame() {
        // nextInt(9) yields 0 to 8, exactly the indexes of the nine-entry array; a new Random is
        // created on each call.
        return (new Random()).nextInt(9);
    }

    public RotatingDialog setMessage(CharSequence message) {
        // The text is kept in a field as well because show re-inflates the layout, which would
        // drop the text set here.
        this.message = message;
        TextView messageView = (TextView) findViewById(R.id.tv_dialog);
        messageView.setText(message);
        return this;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cancelling the animator also fires its end callback, which restores full opacity.
        if (animator != null)
            animator.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (animator != null)
            animator.cancel();
    }

    @Override
    public void show() {
        // The isShowing guard stops a second show from starting another animator over a running
        // one; everything is rebuilt, so a dialog reused after dismiss starts fresh.
        if (!isShowing()) {
            getWindow().setBackgroundDrawable(new BitmapDrawable());
            setContentView(R.layout.rotating_dialog);
            imageView = (ImageView) findViewById(R.id.loading_image);
            ((TextView) findViewById(R.id.tv_dialog)).setText(message);
            updateListener = new RotationUpdateListener(this);
            frameIndex = pickRandomFrame();
            imageView.setImageResource(frameDrawables[frameIndex]);
            animatorListener = new AnimatorCallback();
            // Values run from 1 to 0 over 600 ms and repeat until cancel or dismiss stops the
            // animator.
            animator = ObjectAnimator.ofFloat(imageView, "think", new float[] {1f, 0f}).setDuration(600L);
            animator.addListener(animatorListener);
            animator.addUpdateListener(updateListener);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.start();
            super.show();
        }
    }

    private final class AnimatorCallback implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            imageView.setAlpha(1);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            frameIndex = pickRandomFrame();
            imageView.setImageResource(frameDrawables[frameIndex]);
        }
    }
}
