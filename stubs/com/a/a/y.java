// Small working replacement for the ProGuard-renamed NineOldAndroids classes the app calls
// (com.a.a.*): y = ValueAnimator (h() = getAnimatedValue()), y.b = AnimatorUpdateListener
// (a = onAnimationUpdate). Hands on to com.nineoldandroids.animation.ValueAnimator.
package com.a.a;

import com.nineoldandroids.animation.ValueAnimator;

public class y extends a_2 {
    final ValueAnimator animator;

    y(ValueAnimator animator) {
        this.animator = animator;
    }

    public Object h() {
        return animator.getAnimatedValue();
    }

    public interface b {
        void a(y animation);
    }
}
