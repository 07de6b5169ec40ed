/*
 * On each animation frame the value v sets alpha to v and Y rotation to -180v: v = 1 gives an
 * opaque image at -180 degrees, 0.5 a half-faded image edge-on at -90, and 0 an invisible one at
 * 0.
 */
package com.android.ignite.framework.widget.dialog;

import com.nineoldandroids.animation.ValueAnimator;

class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final RotatingDialog dialog;

        RotationUpdateListener(RotatingDialog dialog) {
            this.dialog = dialog;
        }
        
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (Float) animation.getAnimatedValue();
            dialog.imageView.setAlpha(alpha);
            dialog.imageView.setRotationY(alpha * -180);
        }
    }
