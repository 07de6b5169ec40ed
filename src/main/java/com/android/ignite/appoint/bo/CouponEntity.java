/*
 * Response wrapper that adds a list of Coupon records in data to BaseResponseEntity.
 */
package com.android.ignite.appoint.bo;

import com.android.ignite.entity.BaseResponseEntity;

import java.util.ArrayList;

public class CouponEntity extends BaseResponseEntity {
	public ArrayList<Coupon> data;
}
