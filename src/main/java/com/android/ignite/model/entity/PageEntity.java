/*
 * Plain holder for one page entry: its label, its index and whether it is selected.
 */
package com.android.ignite.model.entity;

/** 第几页实体类
 */
public class PageEntity {
	public String page;
	public int index;
	public boolean isSelect;
}
