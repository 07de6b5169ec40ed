/*
 * Cursor-style contract: next moves the position forward and reports a boolean, and getPosition
 * reads the current position.
 */
package com.android.ignite.framework.base;

public interface PositionIterator {

    /**
     * 下移游标
     */
    public abstract boolean next();

    /**
     * 获取当前数据集游标位置
     */
    public abstract int getPosition();

}
