/*
 * Response with one RecordEntity per date, giving diet and exercise calories and whether that date
 * has a record.
 */
package com.android.ignite.entity;

import java.util.ArrayList;

public class CalendarRecordResponseEntity extends BaseResponseEntity {
	public class RecordEntity {
		public double diet_calory;
		public double exercise_calory;
		public String date;
		public boolean has_record;
	}

	public ArrayList<RecordEntity> data;
}
