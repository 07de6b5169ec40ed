/*
 * Abstract dialog base: subclasses supply three setup hooks and act as click listener for their
 * own views, while the constructor only applies the style and keeps the context.
 */
package com.android.ignite.ui.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.android.ignite.R;

/**
 * Base of the app's own dialogs: a frameless dialog whose subclass sets its content in
 * findViews() and reacts to clicks of its views in onClick().
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * The context passed in, kept for subclasses.
     */
    protected Context context;

    public BaseDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
    }

    /** Sets the content view and looks up the views. */
    protected abstract void findViews();

    protected abstract void setEvents();

    protected abstract void initDatas();
}
