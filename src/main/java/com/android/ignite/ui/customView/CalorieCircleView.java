/*
 * A ring-shaped progress view that animates an arc from a fixed start angle to a requested sweep.
 * setSweepAngle resets the progress and starts a background thread. run advances currentDrawAngle
 * in 5-degree steps about every 16 ms and calls postInvalidate. onDraw rotates the canvas so angle
 * 0 is at the top, draws a faint full ring, then draws the arc up to the current angle. onMeasure
 * must run before drawing, because it builds the rect the arcs use.
 */
package com.android.ignite.ui.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.ignite.R;

/**
 *
 * 卡路里的圆环View
 *
 */
public class CalorieCircleView extends View implements Runnable {

    private Paint paint;
    // 开始画的角度
    private int startAngle = 5;
    // 画圆走的角度
    private int sweepAngle = 0;

    private Thread drawThread;

    /**
     * Read by the drawing thread's loop and cleared by drawCircle once the drawn angle passes the
     * end.
     */
    public boolean isRunning = false;

    // 绘制一个圆环的矩形区域
    private RectF rect;
    private Canvas canvas;
    // 当前画到的角度
    private int currentDrawAngle = 5;

    private int outerCircleWidth;
    private int center;
    // 圆环的宽度
    private int ringWidth = (int) getResources().getDimension(R.dimen.ring_width);
    private Paint originalPaint;

    public CalorieCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        originalPaint = new Paint();
        originalPaint.setAntiAlias(true);
        originalPaint.setStyle(Paint.Style.STROKE);
    }

    private void drawBg() {
        // Rotating by 270 degrees about the centre moves drawArc's angle 0 from three o'clock to
        // twelve o'clock.
        canvas.rotate(270, center, center);
        canvas.drawColor(Color.TRANSPARENT);
    }

    private void drawCircle() {
        originalPaint.setARGB(51, 255, 255, 255);
        originalPaint.setStrokeWidth(ringWidth);
        canvas.drawArc(rect, 0, 360, false, originalPaint);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.parseColor("#e0f402"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // While animating, the arc spans from startAngle to currentDrawAngle; past the end, it is
        // capped at sweepAngle.
        if (currentDrawAngle <= startAngle + sweepAngle) {
            canvas.drawArc(rect, startAngle, currentDrawAngle - startAngle, false, paint);
        } else {
            canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
            isRunning = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        drawBg();
        drawCircle();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        outerCircleWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
        center = outerCircleWidth;
        // The square is sized from the width only, inset by ringWidth on each side.
        rect = new RectF(ringWidth, ringWidth, outerCircleWidth * 2 - ringWidth, outerCircleWidth * 2 - ringWidth);
    }

    @Override
    public void run() {
        // With sweepAngle 90, currentDrawAngle steps 0, 5, … 95, about 19 frames. The sleep pads
        // each step to roughly 16 ms.
        while (isRunning && currentDrawAngle < startAngle + sweepAngle) {
            currentDrawAngle += 5;
            long start = System.currentTimeMillis();
            postInvalidate();
            long end = System.currentTimeMillis();
            long temp = end - start;
            if (temp < 16) {
                try {
                    Thread.sleep(16 - temp);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each call starts a new thread and restarts the animation from angle 0.
     */
    public void setSweepAngle(int increaseAngle) {
        sweepAngle = increaseAngle;
        currentDrawAngle = 0;
        isRunning = true;
        drawThread = new Thread(this);
        // 子线程异常捕获
        drawThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
            }
        });
        drawThread.start();
    }

}
