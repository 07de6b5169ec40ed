package com.android.ignite.model.bo.post;

import com.android.ignite.ui.gpuimageView.FilterType;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Filter option that pairs two int resources with a FilterType. The GPUImageFilter instance is not
 * created here.
 */
public class GPUFilter {
    private GPUImageFilter gpuImageFilter;
    private FilterType filtertype;
    private int text_resource;
    private int image_resource;
    private boolean selected;

    /**
     * selected starts false, and gpuImageFilter is left unset.
     */
    public GPUFilter(int text_resource, int image_resource, FilterType filtertype) {
        this.text_resource = text_resource;
        this.image_resource = image_resource;
        this.filtertype = filtertype;
    }

    public FilterType getFiltertype() {
        return filtertype;
    }

    /**
     * Returns null until setGpuImageFilter() has been called.
     */
    public GPUImageFilter getGpuImageFilter() {
        return gpuImageFilter;
    }

    public int getImage_resource() {
        return image_resource;
    }

    public int getText_resource() {
        return text_resource;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFiltertype(FilterType filtertype) {
        this.filtertype = filtertype;
    }

    public void setGpuImageFilter(GPUImageFilter gpuImageFilter) {
        this.gpuImageFilter = gpuImageFilter;
    }

    public void setImage_resource(int image_resource) {
        this.image_resource = image_resource;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText_resource(int text_resource) {
        this.text_resource = text_resource;
    }
}
