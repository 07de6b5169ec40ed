/*
 * Flips the group-picker arrow between its up and down images each time the arrow animation
 * starts, keeping the current direction in the view's tag.
 */
package com.android.ignite.framework.gallery;

import android.text.TextUtils;
import android.view.animation.Animation;

import com.android.ignite.R;

class ArrowAnimationListener implements Animation.AnimationListener {
    final GalleryActivity activity;

    ArrowAnimationListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        //动画开始时切换上下箭头
        String desc = (String) activity.arrowView.getTag();
        // With no tag yet only the tag is set to down and the image is left alone; after that each
        // start swaps both tag and image, up to down and down to up.
        if (TextUtils.isEmpty(desc))
            activity.arrowView.setTag("down");
        else if ("up".equalsIgnoreCase(desc)) {
            activity.arrowView.setTag("down");
            activity.arrowView.setImageResource(R.drawable.arrow_down_tribe);
        } else if ("down".equalsIgnoreCase(desc)) {
            activity.arrowView.setTag("up");
            activity.arrowView.setImageResource(R.drawable.arrow_up_tribe);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
