/*
 * A two-state switch drawn as a circle image over a line image, toggled by clicking anywhere on
 * the view. Two prebuilt animator sets move the circle between translation 0 and lineWidth while
 * shrinking and regrowing it. Each set's end handler swaps the drawables, updates isOn and calls
 * the callback when needCallback allows. setIsOnState replays a set at zero duration with the
 * callback off, and onClick restores the normal duration and turns the callback back on. In the
 * layout editor no setup is done, so the images and animator sets stay null.
 */
package com.android.ignite.customView;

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
 * 开关控件
 */
public class SwitchView extends LinearLayout implements View.OnClickListener {

    private boolean isOn = false;
    private ImageView circleIv;
    private ImageView lineIv;
    private AnimatorSet onSet;
    private AnimatorSet offSet;
    private int lineWidth;
    private int duration = 500; // 动画时长
    /**
     * Shared between setIsOnState (sets it false) and onClick (sets it true), and read by both end
     * handlers.
     */
    private boolean  needCallback = true; // 是否需要调用callback
    
    private SwitchCallback callback;

	public SwitchView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(R.layout.layout_switch_view, null);
            circleIv = (ImageView) root.findViewById(R.id.circleImg);
            lineIv = (ImageView) root.findViewById(R.id.lineImg);
            addView(root);

            setOnClickListener(this);

            // 打开状态的动画
            onSet = new AnimatorSet();
            // The on animation starts from whatever translation the freshly inflated circle has.
            float curTranslationX = circleIv.getTranslationX();
            // 获取距离
            lineWidth = (int) getResources().getDimension(R.dimen.switch_line_width);
            ObjectAnimator objectAnim = ObjectAnimator.ofFloat(circleIv, "translationX", curTranslationX, lineWidth);

            // Scale runs 1 to 0 to 1, so the circle vanishes mid-slide and reappears at its new
            // position.
            onSet.playTogether(objectAnim, ObjectAnimator.ofFloat(circleIv, "scaleX", 1f, 0f, 1f)
                    , ObjectAnimator.ofFloat(circleIv, "scaleY", 1f, 0f, 1f));

            onSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    circleIv.setImageResource(R.drawable.switch_circle_on);
                    lineIv.setBackgroundResource(R.drawable.switch_line_on);
                    // The state only flips when the animation finishes, so isOn keeps the old
                    // value for the whole 500 ms run.
                    isOn = true;

                    if(callback != null && needCallback) {
                        callback.onSwitch(isOn);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            onSet.setDuration(duration);

            // 关闭状态的动画
            offSet = new AnimatorSet();
            // The off animation always starts from lineWidth, not from the circle's current
            // position.
            ObjectAnimator offoa = ObjectAnimator.ofFloat(circleIv, "translationX", lineWidth, 0);
            offSet.playTogether(offoa,  ObjectAnimator.ofFloat(circleIv, "scaleX", 1f, 0f, 1f)
                    , ObjectAnimator.ofFloat(circleIv, "scaleY", 1f, 0f, 1f));

            offSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    circleIv.setImageResource(R.drawable.switch_circle);
                    lineIv.setBackgroundResource(R.drawable.switch_line);
                    isOn = false;

                    if(callback != null && needCallback) {
                        callback.onSwitch(isOn);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            offSet.setDuration(duration);
        }
    }

    // 获取当前开关是否是打开状态
    public boolean isOnState(){
        return isOn;
    }

    // 设置当前状态,不调用callback
    public void setIsOnState(boolean isOn){
        // isOn is set at once, and the end handler sets the same value again when the animation
        // ends.
        this.isOn = isOn;

        needCallback = false;
        if(isOn){
            // A zero duration makes the circle jump straight to its end state. This duration is
            // kept until onClick resets it.
            onSet.setDuration(0);
            onSet.start();
        } else {
            offSet.setDuration(0);
            offSet.start();
        }

    }

    // 监听开关状态
    public interface SwitchCallback {
        public void onSwitch(boolean isOn);
    }

    // 设置监听器
    public void setSwitchCallback(SwitchCallback callback){
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {

        // The durations are restored here because setIsOnState may have left them at 0.
        onSet.setDuration(duration);
        offSet.setDuration(duration);
        needCallback = true;
        // The animation that runs is the one leading to the opposite of the current isOn.
        if(isOn) {
            offSet.start();
        } else {

            onSet.start();
        }
    }
}
