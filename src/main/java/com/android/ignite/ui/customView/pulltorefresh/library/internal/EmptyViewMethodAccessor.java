/*
 * Declares two ways to set a list's empty view: a public setter and an internal one.
 */
package com.android.ignite.ui.customView.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyViewInternal(View emptyView);

    public void setEmptyView(View emptyView);

}
