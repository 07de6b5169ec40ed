/*
 * Setters that let a caller restyle a loading layout: the label for each pull stage, the
 * last-updated text, the loading drawable and the text typeface.
 */
package com.android.ignite.ui.customView.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Define an interface that all Loading Layout has to implement
 */
public interface ILoadingLayout {

    public void setLastUpdatedLabel(CharSequence label);

    public void setLoadingDrawable(Drawable drawable);

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    void setTextTypeface(Typeface tf);

}
