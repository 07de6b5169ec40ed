/*
 * Dialog built on fixed layouts with a chainable setter API. Each setter looks up a view by id in
 * the current content, so setView or the style constructor must run first, and the layout must
 * contain the ids each setter touches or the cast or call fails. Button clicks go through the
 * forwarder classes, which pass the dialog and the button's view id to a
 * DialogInterface.OnClickListener. The list setters all go through getListView, which needs a
 * ListView with id android.R.id.list.
 */
package com.android.ignite.framework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ignite.R;

public class CustomAlertDialog extends Dialog {
    public enum DialogStyle {
        ALERT, CONFIRM, MULTICHOICE, SINGLECHOICE, INPUT
    }

    public interface ItemSelectCallback {
        public void onItemSelected(DialogInterface dialog, View view,
                Object content);
    }

    public CustomAlertDialog(Context context) {
        this(context, R.style.Custom_dialog);
    }

    /**
     * Applies the cancel settings on the default dialog theme, not Custom_dialog, and sets no
     * content; setView must be called before any other setter.
     */
    public CustomAlertDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Sets the content immediately, so the new dialog is ready for the other setters.
     */
    public CustomAlertDialog(Context context, int themeResId, int layoutId) {
        this(context, themeResId);
        setView(layoutId);
    }

    public CustomAlertDialog(Context context, DialogStyle style) {
        this(context);

        // ALERT keeps yes and no, hides confirm and makes no dismiss the dialog; yes gets no click
        // handler until setPositiveButton is called.
        if (style == DialogStyle.ALERT) {
            setView(R.layout.alert_dialog);
            findViewById(R.id.confirm).setVisibility(View.GONE);
            setNegativeButton(R.string.no, new NegativeDismissListener(this));
        } else if (style == DialogStyle.CONFIRM) {
            setView(R.layout.alert_dialog);
            findViewById(R.id.no).setVisibility(View.GONE);
            findViewById(R.id.yes).setVisibility(View.GONE);
            setNeutralButton(R.string.confirm, new NeutralDismissListener(this));
        } else if (style == DialogStyle.MULTICHOICE) {
            setView(R.layout.select_dialog_choice);
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else if (style == DialogStyle.SINGLECHOICE) {
            setView(R.layout.select_dialog_choice);
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else if (style == DialogStyle.INPUT) {
            setView(R.layout.post);
            Window window = getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            // Clears FLAG_DIM_BEHIND whether or not it was set: XOR flips that bit, and ANDing
            // with the old flags keeps it off. With bit 010, flags 110 give 100 & 110 = 100, and
            // flags 100 give 110 & 100 = 100.
            params.flags &= (params.flags ^ WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(params);
        }
    }

    /**
     * Looks the list up on every call instead of caching it, so it follows whatever content view
     * is current; a layout without android.R.id.list throws a RuntimeException.
     */
    public ListView getListView() {
        ListView list = (ListView) findViewById(android.R.id.list);
        if (list != null) {
            return list;
        }
        throw new RuntimeException(
                "Your content must have a ListView whose id attribute is "
                        + "'android.R.id.list'");
    }

    public CustomAlertDialog setAdapter(BaseAdapter adapter) {
        getListView().setAdapter(adapter);
        return this;
    }

    public CustomAlertDialog setAdapter(BaseAdapter adapter, int choiceMode) {
        return setAdapter(adapter, choiceMode, -1);
    }

    /**
     * A choiceItem of -1 or less checks nothing; otherwise that row is checked and scrolled to.
     * The mode is set before the adapter is attached.
     */
    public CustomAlertDialog setAdapter(BaseAdapter adapter, int choiceMode,
            int choiceItem) {
        getListView().setChoiceMode(choiceMode);
        getListView().setAdapter(adapter);
        if (choiceItem > -1) {
            getListView().setItemChecked(choiceItem, true);
            getListView().setSelection(choiceItem);
        }

        return this;
    }

    /**
     * A null listener leaves the view's existing click handler in place; buttonId is both the view
     * looked up and the which value passed on click.
     */
    public CustomAlertDialog setClickListener(int buttonId,
            DialogInterface.OnClickListener listener) {
        if (listener != null) {
            findViewById(buttonId).setOnClickListener(
                    new ButtonClickForwarder(this, listener, buttonId));
        }

        return this;
    }

    public CustomAlertDialog setCustomTitle(int titleResId) {
        return setCustomTitle(getContext().getString(titleResId));
    }

    public CustomAlertDialog setCustomTitle(CharSequence title) {
        ((TextView) findViewById(R.id.title)).setText(title);

        return this;
    }

    public CustomAlertDialog setMessage(int messageResId) {
        return setMessage(getContext().getString(messageResId));
    }

    public CustomAlertDialog setMessage(CharSequence message) {
        ((TextView) findViewById(R.id.content)).setText(message);

        return this;
    }

    public CustomAlertDialog setNegativeButton(int titleResId,
            DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(titleResId), listener);
    }

    /**
     * The title is always replaced, but a null listener keeps the previous handler, such as the
     * dismiss listener that ALERT installs.
     */
    public CustomAlertDialog setNegativeButton(CharSequence title,
            DialogInterface.OnClickListener listener) {
        ((TextView) findViewById(R.id.no)).setText(title);
        if (listener != null) {
            findViewById(R.id.no).setOnClickListener(
                    new NegativeClickForwarder(this, listener));
        }

        return this;
    }

    public CustomAlertDialog setNeutralButton(int titleResId,
            DialogInterface.OnClickListener listener) {
        return setNeutralButton(getContext().getString(titleResId), listener);
    }

    public CustomAlertDialog setNeutralButton(CharSequence title,
            DialogInterface.OnClickListener listener) {
        ((TextView) findViewById(R.id.confirm)).setText(title);
        if (listener != null) {
            findViewById(R.id.confirm).setOnClickListener(
                    new NeutralClickForwarder(this, listener));
        }

        return this;
    }

    public CustomAlertDialog setOnItemClickListener(
            ItemSelectCallback itemCallback) {
        getListView().setOnItemClickListener(
                new ItemClickAdapterListener(this, itemCallback));

        return this;
    }

    public CustomAlertDialog setPositiveButton(int titleResId,
            DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(titleResId), listener);
    }

    public CustomAlertDialog setPositiveButton(CharSequence title,
            DialogInterface.OnClickListener listener) {
        ((TextView) findViewById(R.id.yes)).setText(title);
        if (listener != null) {
            findViewById(R.id.yes).setOnClickListener(
                    new PositiveClickForwarder(this, listener));
        }

        return this;
    }

    /**
     * Widens the window to MATCH_PARENT every time the content is replaced.
     */
    public CustomAlertDialog setView(int resId) {
        super.setContentView(resId);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        return this;
    }
}
