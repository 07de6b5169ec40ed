/*
 * Response wrapper whose data field holds the returned list of coupons.
 */
package com.android.ignite.model.bo.appoint;

import com.android.ignite.model.entity.BaseResponseEntity;

import java.util.ArrayList;

public class CouponEntity extends BaseResponseEntity{
	public ArrayList<Coupon> data;
}
