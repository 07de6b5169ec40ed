/*
 * Base for adapter-backed views built as plain ViewGroups. Subclasses own adapter storage and
 * child layout, while this class keeps the item-click listener and dispatches clicks to it.
 */
package com.android.ignite.ui.customView.recyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 瀑布流列表的基类：持有 adapter，把子项点击交给 OnItemClickListener。
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

    private OnItemClickListener mOnItemClickListener;

    public PLA_AdapterView(Context context) {
        super(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /** 通知点击了第 position 项，有监听时返回 true */
    public boolean performItemClick(View view, int position, long id) {
        // With no listener nothing happens and false is returned, so callers can tell whether the
        // click was handled; with a listener, the click sound plays before the callback.
        if (mOnItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }

    /** 子项点击监听 */
    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }
}
