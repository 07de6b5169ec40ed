/*
 * Subclass of GPUImage's view whose only addition is getmGPUImage, which returns the view's
 * GPUImage; the constructors pass straight through to the library view.
 */
package com.android.ignite.ui.gpuimageView;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * GPUImage's view (image shown through an OpenGL surface with a filter) that also hands out its
 * GPUImage, so the picture can be saved with the filter applied.
 */
public class GPUImageView extends jp.co.cyberagent.android.gpuimage.GPUImageView {

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUImage getmGPUImage() {
        return getGPUImage();
    }
}
