/*
 * Holds date, week and timestamp, all as strings, in the forms the field comments show.
 */
package com.android.ignite.model.entity;

public class Day {
    /**
     * 2015-11-08
     */
    public String date;
    /**
     * 3
     */
    public String week;
    /**
     * 00:00:00
     */
    public String timestamp;
}
