/*
 * A FrameLayout that ignores its parent's size and measures itself to a fixed card size taken from
 * the screen width. The width is one of two columns with three gaps, and the height is 0.84 of
 * that width.
 */
package com.android.ignite.ui.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.ignite.R;
import com.android.ignite.utils.Config;

public class PurchaseFrameLayout extends FrameLayout {

    public PurchaseFrameLayout(Context context) {
        super(context);
    }

    public PurchaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PurchaseFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout editor gets ordinary measuring and skips Config's screen lookup, which goes
        // through the running application.
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float d_15 = getResources().getDimension(R.dimen.dimension_15);
        // With a 1080px screen and a 45px gap, (1080 - 135) / 2 truncates to 472, and 472 * 0.84
        // truncates to 396.
        int w = (int) ((Config.getScreenWidth() - 3 * d_15) / 2);
        int h = (int) (w * 0.84f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }
}
