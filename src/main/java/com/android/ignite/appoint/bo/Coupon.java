/*
 * Coupon record with public fields; getType always returns TYPE_ITEM, so through IItem it is never
 * reported as TYPE_LINE.
 */
package com.android.ignite.appoint.bo;

import com.android.ignite.feed.bo.IItem;

public class Coupon extends IItem{

	public static final int TYPE_LINE=10;
	public static final int TYPE_ITEM=20;
	public static final int STATUS_EXPIRE=-1;
	public static final int STATUS_USED=0;
	public static final int STATUS_VALID=1;
	
	public int id;
	public String name;//优惠名称	
	public int class_type;
	public int city_id;	
	public double price;//优惠金额
	public int shop_id;//商家Id	
	public String use_limits;//优惠劵使用限制	
	public int class_category_id;	
	public String valid_from;//有效期-开始	
	public String valid_to;//有效期-结束	
	public int status;//优惠状态	
	public String sharelink;//优惠链接
	
	@Override
	public int getType() {
		return TYPE_ITEM;
	}

}
