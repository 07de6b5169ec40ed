package com.android.ignite.model.bo.feed;

/**
 * iType
 * 最基类 包含类型
 */
public interface IType {
    /**
     * Code telling item kinds apart, e.g. 2001 for an image group.
     */
    public int getType();
}
