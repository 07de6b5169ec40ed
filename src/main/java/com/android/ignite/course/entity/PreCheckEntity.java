/*
 * Response whose data holds the pricing and eligibility result of a booking check. This covers VIP
 * status, discounts, an optional coupon and the amount to pay, all serializable so they can be
 * passed along.
 */
package com.android.ignite.course.entity;

import com.android.ignite.entity.BaseResponseEntity;
import com.android.ignite.entity.CourseDetailEntity;

import java.io.Serializable;

public class PreCheckEntity extends BaseResponseEntity {
	
	public static class Coupon implements Serializable {
		public int id;
		public String price;
	}
	
	public static class Entity implements Serializable{
		public String use_spare_money;
		public int count_appoints;
		public String coupon_discount;
		public boolean appoint_as_vip;
		public String vip_to;
		public CourseDetailEntity.Entity.Event event;
		public int type;
		public String event_discount;
		public String original_price;
		public boolean can_appoint;
		public String total_price;
		public String price;
		/**
		 * Numeric, while the other money amounts here are strings, so compare and format it
		 * differently.
		 */
		public double spare_money;
		public boolean isvip;
		public Coupon coupon;
		public String need_pay;
	}

	public Entity data;
}
