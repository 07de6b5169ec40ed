/*
 * Lets one OnKeyPreImeListener see key events before the soft keyboard does; setting a listener
 * replaces the previous one, and null restores plain EditText behaviour.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Chat input that hands key events to a listener before the soft keyboard (IME) handles them,
 * e.g. the back key that closes the keyboard.
 */
public class ChatEditText extends EditText {

    private OnKeyPreImeListener onKeyPreImeListener;

    public ChatEditText(Context context) {
        super(context);
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
        this.onKeyPreImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // A listener returning true consumes the event.
        if (onKeyPreImeListener != null && onKeyPreImeListener.onKey(keyCode, event)) {
            return true;
        }
        // When no listener is set, or the listener returns false, the event goes on to EditText's
        // normal pre-IME handling.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnKeyPreImeListener {
        boolean onKey(int keyCode, KeyEvent event);
    }
}
