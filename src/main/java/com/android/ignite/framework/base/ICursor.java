/*
 * Two-method cursor contract: a position query and a boolean-returning advance step.
 */
package com.android.ignite.framework.base;

public interface ICursor {

    public int getPosition();

    public boolean next();

}
