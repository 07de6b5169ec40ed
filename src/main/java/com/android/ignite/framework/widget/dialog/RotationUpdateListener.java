package com.android.ignite.framework.widget.dialog;

import com.a.a.y;

class RotationUpdateListener implements y.b {
        final RotatingDialog dialog;

        RotationUpdateListener(RotatingDialog dialog) {
            this.dialog = dialog;
        }
        
        @Override
        public void a(y animation) {
            // One value drives both properties: 1 gives opaque at 0 degrees, 0.5 gives half
            // opacity at -90, and 0 gives transparent at -180.
            float alpha = (Float) animation.h();
            dialog.imageView.setAlpha(alpha);
            dialog.imageView.setRotationY(alpha * -180);
        }
    }
