/*
 * A pull-to-refresh grid view whose four constructors each forward to the matching
 * PullToRefreshGridView constructor and then call init(), an empty protected hook that subclasses
 * can override to add their own setup.
 */
package com.android.ignite.profile.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.ignite.com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.android.ignite.com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.android.ignite.com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * 文件名(英文)：NoScrollGridView
 */
public class NoScrollGridView extends PullToRefreshGridView {

	public NoScrollGridView(Context context) {
		super(context);
		init();
	}
	
	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


    public NoScrollGridView(Context context, PullToRefreshBase.Mode mode, Class<? extends LoadingLayout> loadingLayoutClazz) {
        super(context, mode, loadingLayoutClazz);
        init();
    }


    public NoScrollGridView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        init();
    }

	
	/**
	 * Empty here; it runs from inside the constructor, so an override runs before any field
	 * initializers of its own subclass have been applied.
	 */
	protected void init(){
    }

}
