/*
 * Declares two setters, each taking a replacement empty view; implementers must supply both.
 */
package com.android.ignite.com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View newEmptyView);

	public void setEmptyViewInternal(View newEmptyView);
}
