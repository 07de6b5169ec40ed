/*
 * Response wrapper whose data field carries the list of City entries.
 */
package com.android.ignite.model.bo.course;

import com.android.ignite.model.entity.BaseResponseEntity;

import java.util.ArrayList;

public class CityEntity extends BaseResponseEntity {

    public ArrayList<City> data;
}
