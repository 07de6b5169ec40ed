/*
 * One coupon row with public fields for its name, limits, validity window, price and scope ids; as
 * an IItem it reports its row type as TYPE_ITEM.
 */
package com.android.ignite.model.bo.appoint;

import com.android.ignite.model.bo.feed.IItem;

public class Coupon extends IItem {
	public static final int STATUS_USED=0;
	public static final int STATUS_VALID=1;
	public static final int STATUS_EXPIRE=-1;
	
	public static final int TYPE_LINE = 10;
    public static final int TYPE_ITEM = 20;
	
	public int id;
	public String name;
	public String use_limits;
	public int status;
	
	public String valid_from;
	public String valid_to;
	public double price;
	
	public int shop_id;
	public int city_id;
	public int class_category_id;
	public int class_type;
	public int min_amount;
	public String sharelink;
	

    /**
     * Always 20, so every coupon is an item row and never a TYPE_LINE row.
     */
    @Override
    public int getType() {
        return TYPE_ITEM;
    }

}
