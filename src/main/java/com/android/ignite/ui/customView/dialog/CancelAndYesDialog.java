/*
 * A confirm-style dialog with a title, a content area and two buttons, which reports the pressed
 * button through Callback and then closes itself. Each public constructor calls findViews first to
 * set the layout and size the window, then looks up the four text views and registers the dialog
 * as click listener on both buttons. Content is hidden when empty, and the title is only filled
 * when non-empty. The FinishListener constructor wraps a yes/no listener in a Callback and
 * delegates to the String constructor, so its content is parsed as HTML.
 */
package com.android.ignite.ui.customView.dialog;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.DensityUtils;

public class CancelAndYesDialog extends BaseDialog {
    protected TextView contentTv;
    protected TextView titleTv;
    protected TextView leftBtnTv;
    protected TextView rightBtnTv;
    protected Callback excCallback;

    /**
     * A SpannableString argument picks this overload over the Spanned one, since it is the more
     * specific type, but both show the text as given.
     */
    public CancelAndYesDialog(Context context, Callback excCallback, SpannableString content, String title) {
        super(context);
        this.excCallback = excCallback;
        findViews();

        contentTv = (TextView) findViewById(R.id.contentTv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        leftBtnTv = (TextView) findViewById(R.id.leftBtnTv);
        rightBtnTv = (TextView) findViewById(R.id.rightBtnTv);

        leftBtnTv.setOnClickListener(this);
        rightBtnTv.setOnClickListener(this);
        // TextUtils.isEmpty treats null and "" alike, so either removes the content area from the
        // layout with GONE.
        if (TextUtils.isEmpty(content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setText(content);
            contentTv.setVisibility(View.VISIBLE);
        }

        // An empty title leaves titleTv with whatever visibility and text the layout gives it.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
    }

    public CancelAndYesDialog(Context context, Callback excCallback, Spanned content, String title) {
        super(context);
        this.excCallback = excCallback;
        findViews();

        contentTv = (TextView) findViewById(R.id.contentTv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        leftBtnTv = (TextView) findViewById(R.id.leftBtnTv);
        rightBtnTv = (TextView) findViewById(R.id.rightBtnTv);

        leftBtnTv.setOnClickListener(this);
        rightBtnTv.setOnClickListener(this);
        // Same handling as the SpannableString constructor: the spans are kept and shown
        // unchanged.
        if (TextUtils.isEmpty(content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setText(content);
            contentTv.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
    }

    public CancelAndYesDialog(Context context, Callback excCallback, String content, String title) {
        super(context);
        this.excCallback = excCallback;
        findViews();

        contentTv = (TextView) findViewById(R.id.contentTv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        leftBtnTv = (TextView) findViewById(R.id.leftBtnTv);
        rightBtnTv = (TextView) findViewById(R.id.rightBtnTv);

        leftBtnTv.setOnClickListener(this);
        rightBtnTv.setOnClickListener(this);
        // Only this String form runs the text through Html.fromHtml, so tags in content become
        // styling rather than visible characters.
        if (TextUtils.isEmpty(content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setText(Html.fromHtml(content));
            contentTv.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Yes/no form: the right button answers result(true), the left one result(false).
     */
    public CancelAndYesDialog(Context context, final FinishListener finishListener, String content, String title) {
        this(context, new Callback() {
            @Override
            public void excLeft() {
                finishListener.result(false);
            }

            @Override
            public void excRight() {
                finishListener.result(true);
            }
        }, content, title);
    }

    @Override
    protected void findViews() {
        // This must run before any findViewById call in the constructors, because the views exist
        // only once the layout is set.
        setContentView(R.layout.layout_base_dialog);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        int widthSpace = DensityUtils.dpToPx(context, 20.0F);
        // The dialog spans the screen width minus 20dp. For example, if dpToPx returns 60 on a
        // 1080-pixel screen, the width is 1020 pixels.
        layoutParams.width = DensityUtils.getScreenWidth(context) - widthSpace;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void setEvents() {
    }

    @Override
    protected void initDatas() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtnTv:
                // The callback runs before cancel(), so it sees the dialog still open. A null
                // callback still lets either button close it.
                if (excCallback != null) {
                    excCallback.excLeft();
                }
                cancel();
                break;
            case R.id.rightBtnTv:
                if (excCallback != null) {
                    excCallback.excRight();
                }
                cancel();
                break;
        }
    }

    public void setLeftBtString(String str) {
        // An empty label hides the button, but the empty text is still applied. A non-empty label
        // does not make a hidden button visible again.
        if (TextUtils.isEmpty(str)) {
            leftBtnTv.setVisibility(View.GONE);
        }
        leftBtnTv.setText(str);
    }

    public void setRightBtString(String str) {
        if (TextUtils.isEmpty(str)) {
            rightBtnTv.setVisibility(View.GONE);
        }
        rightBtnTv.setText(str);
    }

    public interface Callback {
        void excLeft();

        void excRight();
    }

    /**
     * Answer of the yes/no form: isYes is true for the right button.
     */
    public interface FinishListener {
        void result(boolean isYes);
    }
}
