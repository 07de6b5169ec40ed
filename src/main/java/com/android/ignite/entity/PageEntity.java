/*
 * Tracks one page label with its list position and whether it is selected.
 */
package com.android.ignite.entity;

public class PageEntity {

    public int index;//ListView中Item Position

    public boolean isSelect;//是否被选中

    public String page;

}
