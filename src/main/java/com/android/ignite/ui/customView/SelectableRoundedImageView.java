/*
 * Clips all of the ImageView's normal drawing to a rounded rectangle built from eight radii. The
 * radii stay zero, giving square corners, until setCornerRadiiDP converts dp values to pixels and
 * redraws.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose four corners can each be given their own radius (in dp), e.g. only the top
 * corners of a feed card.
 */
public class SelectableRoundedImageView extends ImageView {

    /** Radii in px, two values (x, y) per corner: left top, right top, right bottom, left bottom. */
    private final float[] radii = new float[8];
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public SelectableRoundedImageView(Context context) {
        super(context);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the corner radii in dp.
     */
    public void setCornerRadiiDP(float leftTop, float rightTop, float leftBottom, float rightBottom) {
        // 8dp at density 2.0 gives 16px for both radii of that corner. The argument order (left
        // bottom before right bottom) differs from the array order, which the indices below
        // account for.
        float density = getResources().getDisplayMetrics().density;
        radii[0] = radii[1] = leftTop * density;
        radii[2] = radii[3] = rightTop * density;
        radii[4] = radii[5] = rightBottom * density;
        radii[6] = radii[7] = leftBottom * density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current size, so a resize needs no extra
        // step. save and restoreToCount keep the clip from affecting anything drawn after this
        // view's content.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
