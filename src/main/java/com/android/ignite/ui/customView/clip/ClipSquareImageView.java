/*
 * Shows an image behind a square frame and lets the user pan and pinch it, then cuts out what lies
 * in the frame. onLayout places the largest square that fits, centred in the view. The first
 * layout after a new bitmap calls fitToFrame to set the matrix. Drags translate that same matrix,
 * and pinches scale it with a lower bound of baseScale * minScale. onDraw shades everything
 * outside the frame, and getCroppedImage inverts the matrix to map the frame back into image
 * coordinates.
 */
package com.android.ignite.ui.customView.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 正方形裁剪: shows an image under a square frame in the middle of the view; the user moves and
 * pinches the image, and getCroppedImage() returns the part inside the frame.
 */
public class ClipSquareImageView extends ImageView {

    /**
     * Set by the owner of the screen when the view's own cropped bitmap is to be saved instead of
     * cropping the full-size source; the crop screen clears it.
     */
    public static boolean isClipImage = false;

    /** Colour laid over the image outside the frame. */
    private static final int MASK_COLOR = 0x99000000;

    /**
     * The single image-to-view transform. Every gesture posts onto it, setImageMatrix hands it to
     * the ImageView, and getCroppedImage inverts it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Square crop frame in view pixels, recomputed on every layout.
     */
    private final RectF frame = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * Pointer count of the previous touch event, used to tell when the drag anchor must be reset.
     */
    private int activePointers;
    /** Smallest zoom, relative to the zoom at which the image just covers the frame. */
    private float minScale = 1.0f;
    /**
     * Zoom at which the image just covers the frame, set by fitToFrame; pinching never goes below
     * baseScale * minScale.
     */
    private float baseScale = 1.0f;
    /**
     * Cleared by setImageBitmap so the next layout refits. It stays false while the drawable or
     * the frame has no size, so a later layout tries again.
     */
    private boolean initialized;

    public ClipSquareImageView(Context context) {
        super(context);
        init(context);
    }

    public ClipSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClipSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Without MATRIX scale type the ImageView would apply its own fitting and ignore
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(MASK_COLOR);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 2 dp border, converted to pixels with the screen density.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float current = getCurrentScale();
                float min = baseScale * minScale;
                // Clamps the step so the zoom lands exactly on the floor. Example: baseScale 0.5,
                // minScale 1, current 0.6, factor 0.5 gives 0.3 < 0.5, so factor becomes 0.5 / 0.6
                // ≈ 0.83. Zooming in has no upper limit.
                if (current * factor < min) {
                    factor = min / current;
                }
                // Scaling about the focus point keeps the spot between the fingers still.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Forces a refit on the next layout; requestLayout makes sure that layout pass happens.
        initialized = false;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth();
        int h = getHeight();
        float side = Math.min(w, h);
        // Example: a 1080 x 1500 view gives side 1080 and frame (0, 210, 1080, 1290).
        frame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        if (!initialized) {
            fitToFrame();
        }
    }

    /** Zooms the image so that it just covers the frame, centred on it. */
    private void fitToFrame() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || frame.width() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // The larger ratio makes both sides cover the frame. Example: a 1080 frame over a 2000 x
        // 1000 image gives max(0.54, 1.08) = 1.08, so the image is 2160 x 1080 and overflows
        // sideways.
        baseScale = Math.max(frame.width() / dw, frame.height() / dh);
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        // Centres the scaled image on the frame; in the example above, x = 540 - 2160 / 2 = -540.
        matrix.postTranslate(frame.centerX() - dw * baseScale / 2f, frame.centerY() - dh * baseScale / 2f);
        setImageMatrix(matrix);
        initialized = true;
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // MSCALE_X equals the zoom because the matrix is only ever reset, scaled uniformly and
        // translated, never rotated or skewed.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, and the drag below still runs, so a pinch also pans
        // by the movement of the finger centroid.
        scaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // A change in the number of fingers restarts the drag from the new centre point.
        if (count != activePointers) {
            lastX = x;
            lastY = y;
            activePointers = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only a move pans the image; other actions just keep the anchor current.
                matrix.postTranslate(x - lastX, y - lastY);
                setImageMatrix(matrix);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With the count at 0, the next gesture's first event always re-anchors.
                activePointers = 0;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Four non-overlapping bands: full width above and below the frame, frame height to its
        // left and right. The mask is therefore never drawn twice on one spot.
        canvas.drawRect(0, 0, w, frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, w, h, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }

    /**
     * Returns the part of the shown bitmap inside the frame, and writes that area into size as
     * fractions of the image (x, y of its top left corner, its width and height).
     */
    public Bitmap getCroppedImage(Dimension size) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        // The matrix works in the drawable's intrinsic units. The bitmap's pixel size can differ,
        // so the cut below rescales by source size over dw and dh.
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF area = new RectF(frame);
        // Maps the frame into image units. Example: scale 1.08 and translate -540 turn frame left
        // 0 into 500 and width 1080 into 1000, which gives x 0.25 and crop_width 0.5 on a 2000 px
        // image.
        inverse.mapRect(area);

        // size is filled before the bitmap checks, so it is set even when null is returned.
        size.setX(area.left / dw);
        size.setY(area.top / dh);
        size.setCrop_width(area.width() / dw);
        size.setCrop_height(area.height() / dh);

        Bitmap source = null;
        if (d instanceof android.graphics.drawable.BitmapDrawable) {
            source = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
        }
        if (source == null) {
            return null;
        }
        // The frame may reach past the image when it is zoomed out: only the overlap is cut.
        int left = Math.max(0, Math.round(area.left * source.getWidth() / dw));
        int top = Math.max(0, Math.round(area.top * source.getHeight() / dh));
        int right = Math.min(source.getWidth(), Math.round(area.right * source.getWidth() / dw));
        int bottom = Math.min(source.getHeight(), Math.round(area.bottom * source.getHeight() / dh));
        // Null when the frame does not overlap the image at all.
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }
}
