/*
 * Stretches a header image when the user drags down while its top edge is in view, then shrinks it
 * back in steps after release. onTouchEvent saves the image matrix and start point on ACTION_DOWN
 * and enlarges the view on ACTION_MOVE. On ACTION_UP it posts BACK_SCALE to mHandler, which
 * redraws smaller sizes every 20 ms until it restores the rest size. setImageView must run before
 * the first touch, since ACTION_DOWN reads imageView.
 */
package com.android.ignite.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * @description 阻尼滚动效果
 */
public class DampScrollView extends ScrollView {

    boolean scrollerType;

    /** 图片原始宽度 */
    private float imgWidth;
    /** 图片原始高度 */
    private float imgHeight;

    private Context mContext;
    private ImageView imageView;
    /**
     * Finger travel of the last stretch; each restore step halves it until it reaches zero or
     * below.
     */
    private float scaleY = 0;// 图片变化率
    /**
     * Set during restore so ACTION_DOWN does not start a drag that would fight the animation.
     */
    private boolean isBacking = false;

    private Matrix matrix = new Matrix();
    /**
     * Matrix saved at ACTION_DOWN; each drag and restore frame scales a copy of it, so scales
     * never compound.
     */
    private Matrix currentMatrix = new Matrix();
    /**
     * Never changed, so it stays identity for the final reset.
     */
    private Matrix defaultMatrix = new Matrix();

    private int mode = 0;// 图片处于默认状态
    private final int MODE_DRAG = 1;// 拖动状态
    private PointF startPoint = new PointF();

    private int mImageId;

    private int displayWidth;
    private Bitmap bmp;

    private static final int BACK_SCALE = 0;

    private AttributeSet attrs;

    public DampScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DampScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DampScrollView(Context context) {
        super(context);
    }

    /**
     * The layout-param size becomes the rest size that stretching multiplies and restoring returns
     * to.
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
        this.imgWidth = imageView.getLayoutParams().width;
        this.imgHeight = imageView.getLayoutParams().height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 手指按下屏幕触发的是ACTION_DOWN事件
            case MotionEvent.ACTION_DOWN:
                /**
                 * 如果图片正在恢复，则直接交给 ScrollView 处理
                 */
                if (isBacking) {
                    return super.onTouchEvent(event);
                }
                /**
                 * 记住图片当前位置，恢复图片时需要使用
                 */
                int[] location = new int[2];
                imageView.getLocationInWindow(location);
                // A drag starts only if the image's top edge is not scrolled above the window.
                if (location[1] >= 0) {
                    mode = MODE_DRAG;// 设置成拖动模式
                    currentMatrix.set(imageView.getImageMatrix());
                    startPoint.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                // 手指离开屏幕触发的是ACTION_UP事件
                // 手指离开屏幕后启动恢复图片
                mHandler.sendEmptyMessage(BACK_SCALE);
            // Reached from ACTION_UP by fall-through, or when a second finger lifts; both end the
            // drag.
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;// 设置成默认
                break;
            // 手指在屏幕上移动时触发的是ACTION_MOVE事件
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {// 如果是拖动模式
                    float dx = event.getX() - startPoint.x;// 移动距离
                    float dy = event.getY() - startPoint.y;
                    /**
                     * 放大到正常高度的1.5倍后，不再继续放大
                     */
                    if (imgHeight + dy / 2 <= imgHeight * 1.5) {
                        matrix.set(currentMatrix);
                        // Height grows by half the finger travel: imgHeight 200 and dy 100 give c
                        // = 250 / 200 = 1.25, and the test above stops growth at dy = imgHeight,
                        // where c = 1.5.
                        float c = (imgHeight + dy / 2) / imgHeight;// 缩放比例（图片被拉伸的比率）
                        // Upward moves change nothing, so the image never shrinks below its rest
                        // size.
                        if (dy > 0) {
                            scaleY = dy;// 纵向放大量
                            /**
                             * 改变当前 ImageView宽高
                             */
                            LinearLayout.LayoutParams relativeLayout = new LinearLayout.LayoutParams(
                                    (int) (imgWidth * c), (int) (imgHeight * c));
                            // These params expect the image view to sit in a LinearLayout.
                            imageView.setLayoutParams(relativeLayout);
                            /**
                             * 以顶部中点为中心缩放图片
                             */
                            matrix.postScale(c, c, imgWidth / 2, 0);
                            imageView.setImageMatrix(matrix);
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case BACK_SCALE:
                    /**
                     * 每次递减一半，实现回弹效果
                     */
                    float c = (scaleY / 2 + imgHeight) / imgHeight;
                    // c above uses half of scaleY like the drag formula, so the first frame
                    // redraws the released size.
                    if (scaleY > 0) {
                        isBacking = true;
                        matrix.set(currentMatrix);
                        /**
                         * 改变当前 ImageView宽高
                         */
                        LinearLayout.LayoutParams relativeLayout = new LinearLayout.LayoutParams(
                                (int) (imgWidth * c), (int) (imgHeight * c));
                        imageView.setLayoutParams(relativeLayout);
                        matrix.postScale(c, c, imgWidth / 2, 0);
                        imageView.setImageMatrix(matrix);
                        // From 100 this goes 49, 23.5, 10.75, 4.375, 1.1875, then -0.40625, which
                        // gives six shrink frames before the reset.
                        scaleY = scaleY / 2 - 1;
                        mHandler.sendEmptyMessageDelayed(BACK_SCALE, 20);
                    } else {
                        // Also the first branch taken when a release follows no stretch at all.
                        scaleY = 0;
                        LinearLayout.LayoutParams relativeLayout = new LinearLayout.LayoutParams(
                                (int) imgWidth, (int) imgHeight);
                        imageView.setLayoutParams(relativeLayout);
                        matrix.set(defaultMatrix);
                        imageView.setImageMatrix(matrix);
                        isBacking = false;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
