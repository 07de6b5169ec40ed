/*
 * A day with a display name and a date value; toString returns only the value, so lists or string
 * joins show the date.
 */
package com.android.ignite.entity;

public class DayEntity {

    public String name;// //'今天':'明天'

    public String value;//yyyy-MM-dd

    @Override
    public String toString() {
        return value;
    }

}
