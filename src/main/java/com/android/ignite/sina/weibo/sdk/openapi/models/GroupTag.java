/*
 * Holds one group tag. parse returns null for a null object and otherwise returns a new GroupTag.
 */
package com.android.ignite.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

/**
 * 收听分组的标签。
 *
 */

public class GroupTag {
    /** 分组标签。*/
    public String tag;


    /**
     * 解析分组标签，obj 为空时返回 null。
     * @param obj
     */
    public static GroupTag parse(JSONObject obj){
        if (obj == null)
        {
            return null;
        }
        GroupTag groupTag = new GroupTag();

        return groupTag;
    }

}
