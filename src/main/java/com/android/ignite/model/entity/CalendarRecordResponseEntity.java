/*
 * Response listing per-date records, each with a has_record flag and diet and exercise calorie
 * totals.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class CalendarRecordResponseEntity extends BaseResponseEntity {
    public ArrayList<RecordEntity> data;

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing response
     * object.
     */
    public class RecordEntity {
        public String date;
        public boolean has_record;
        public double diet_calory;
        public double exercise_calory;
    }
}
