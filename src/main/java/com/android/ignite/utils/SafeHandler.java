/*
 * Handler base class that holds its owner only through a weak reference. Subclasses implement
 * handleMessage and must allow for outer.get() returning null.
 */
package com.android.ignite.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class SafeHandler<T> extends Handler {
    protected final WeakReference<T> outer;

    public SafeHandler(T outer) {
        this.outer = new WeakReference<T>(outer);
    }

    @Override
    abstract public void handleMessage(Message msg);
}
