/*
 * When truncation is enabled, it keeps the full text in mText and shows a shortened copy ending in
 * "..." once layout places its right edge at the screen width. setText records the full text
 * except during its own shortening call, and getText returns that full text.
 */
package com.android.ignite.ui.view.post;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.ignite.utils.Config;

public class TagLabelView extends TextView {

    private boolean needTruncate = false;
    private boolean truncate = false;
    private CharSequence mText;

    public TagLabelView(Context context) {
        super(context);
    }

    public TagLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CharSequence getText() {
        return needTruncate ? mText : super.getText();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (needTruncate) {
            float width = getTextSize();
            if (right == Config.getScreenWidth()) {
                // Fitting characters are estimated as width divided by text size: 300 px at 30 px
                // text gives 10, so a 12-character text shows its first 8 characters plus "...";
                // fewer than 2 fitting characters leave only the dots.
                int numberOfChar = (int) (getWidth() / width);
                if (mText.length() > numberOfChar) {
                    truncate = true;
                    String result = mText.subSequence(0, Math.max(0, numberOfChar - 2)) + "...";
                    setText(result);
                    truncate = false;
                }
            }
        }
    }

    public void setNeedTruncate(boolean needTruncate) {
        this.needTruncate = needTruncate;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // needTruncate must be on before setText, otherwise mText is never recorded and getText
        // returns null.
        if (needTruncate && !truncate) {
            mText = text;
        }
    }

    public static interface ClickEvent {
        public void onClick();
    }

}
