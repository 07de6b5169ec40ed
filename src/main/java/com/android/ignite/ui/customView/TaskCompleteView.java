/*
 * Draws an orange ring around the view's centre. The arc from 12 o'clock to the current progress
 * is painted in a fully transparent colour, so only the rest of the ring shows. The ring shrinks
 * as progress grows. setProgress sets progress directly. startTiming runs a background thread that
 * raises mProgress every 100 ms and requests a redraw each time.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.utils.DensityUtils;

public class TaskCompleteView extends View
{
	/**
	 * 总进度
	 */
	private int mTotalProgress = 100;
	
	/**
	 * 当前进度
	 */
	int mProgress = 100;
	
	/**
	 * 坐标圆心x
	 */
	private int mXCenter;
	
	/**
	 * 坐标圆心y
	 */
	private int mYCenter;
	
	/**
	 * 半径
	 */
	private float mRadius;
	
	/**
	 * 圆环半径
	 */
	private float mRingRadius;
	
	/**
	 * 圆环宽度
	 */
	private float mStrokeWidth;
	
	/**
	 * 圆环颜色
	 */
	private int mRingColor;
	
	/**
	 * 圆环画笔
	 */
	private Paint mRingPaint;

	public TaskCompleteView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttrs(context);
		initVariable();
	}
	
	/**
	 * 初始化属性
	 */
	private void initAttrs(Context context)
	{
		mRadius = DensityUtils.dpToPx(context, 17);
		mStrokeWidth = DensityUtils.dpToPx(context, 2);
		mRingColor = context.getResources().getColor(R.color.orange);
		// The stroke is centred on mRingRadius, so the inner edge of the ring lies at mRadius.
		mRingRadius = mRadius + mStrokeWidth / 2;
	}

	/**
	 * 初始化画笔
	 */
	private void initVariable()
	{
		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true); // 消除锯齿
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// 获取中心点坐标（相对自身）
		mXCenter = getWidth()/2;
		mYCenter = getHeight()/2;
		
		// Progress of 0 or less draws nothing at all.
		if(mProgress > 0)
		{
			// 计算整个圆环的外接矩形
			RectF oval = new RectF();
			oval.left = (mXCenter - mRingRadius);
			oval.top = (mYCenter - mRingRadius);
			oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
			oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
			
			// Example: progress 25 gives 25 / 100 × 360 = 90 degrees.
			float end = (float) mProgress / mTotalProgress * 360;
			mRingPaint.setColor(0x00000000);
			// The elapsed part is drawn with alpha 0, so it stays invisible.
			canvas.drawArc(oval, -90, end, false, mRingPaint);
			
			mRingPaint.setColor(IgniteApplication.getAppResources().getColor(R.color.orange));
			// The visible orange arc starts where the elapsed part ends and covers the remaining
			// 360 - end degrees. At progress 100 it has zero length.
			canvas.drawArc(oval, -90+end, 360-end, false, mRingPaint);
		}
	}
	
	/**
	 * 设置当前进度
	 */
	public void setProgress(int progress)
	{
		this.mProgress = progress;
		
		postInvalidate();
	}
	
	/**
	 * time is in milliseconds. speed is the percent per millisecond: a time of 2000 gives 0.05, so
	 * each 100 ms tick adds 5.
	 */
	public void startTiming(final int time)
	{
		final float speed = (float)100 / time;
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int t = 0;
				// 倒计时到100%时停止倒计时
				while(mProgress < 100 || time >= t)
				{
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						// An interrupt is only printed, and the loop keeps going.
						e.printStackTrace();
					}
					
					t += 100;
					mProgress = (int) (speed * t);
					// postInvalidate queues a redraw from this background thread.
					postInvalidate();
				}
			}
		}).start();
	}
}
