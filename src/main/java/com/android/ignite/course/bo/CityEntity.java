/*
 * Response wrapper whose data field carries the list of cities.
 */
package com.android.ignite.course.bo;

import com.android.ignite.entity.BaseResponseEntity;

import java.util.ArrayList;

public class CityEntity extends BaseResponseEntity {
	public ArrayList<City> data;
}
