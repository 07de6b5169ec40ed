// Small working replacement for the ProGuard-renamed NineOldAndroids classes the app calls
// (com.a.a.*): g = ObjectAnimator. a(Object, String, float...) = ofFloat, a(long) = setDuration,
// a(int) = setRepeatCount, a(a_2.a_3) = addListener, a(y.b) = addUpdateListener, a() = start,
// b() = cancel. Hands on to com.nineoldandroids.animation.ObjectAnimator.
package com.a.a;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public final class g extends y {

    private g(ObjectAnimator animator) {
        super(animator);
    }

    public static g a(Object target, String propertyName, float... values) {
        return new g(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public g a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void a(int repeatCount) {
        animator.setRepeatCount(repeatCount);
    }

    public void a(final a_2.a_3 listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(g.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(g.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(g.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.d(g.this);
            }
        });
    }

    public void a(final y.b listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.a(g.this);
            }
        });
    }

    public void a() {
        animator.start();
    }

    public void b() {
        animator.cancel();
    }
}
