// Small working replacement for the ProGuard-renamed NineOldAndroids classes the app calls
// (com.a.a.*; "a_2"/"a_3" are the decompiler's renames of "a"): a_2 = Animator, a_2.a_3 =
// AnimatorListener (a = start, b = end, c = cancel, d = repeat). They hand on to the served
// com.nineoldandroids.animation classes.
package com.a.a;

public abstract class a_2 {
    a_2() {
    }

    public interface a_3 {
        void a(a_2 animation);

        void b(a_2 animation);

        void c(a_2 animation);

        void d(a_2 animation);
    }
}
