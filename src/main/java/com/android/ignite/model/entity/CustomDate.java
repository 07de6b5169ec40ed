/*
 * Plain year, month and day holder that turns Calendar's 0-based month into 1 to 12 and formats
 * the date as yyyy-MM-dd.
 */
package com.android.ignite.model.entity;

import java.util.Calendar;

/**
 * A calendar day with a month of 1 to 12; week is the column (0-6) a calendar cell sits in.
 */
public class CustomDate {

    public int year;
    public int month;
    public int day;
    /**
     * No constructor sets week, so it stays 0 until a caller assigns it.
     */
    public int week;

    /**
     * Today.
     */
    public CustomDate() {
        Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DATE);
    }

    /**
     * A month one past either end rolls into the next or previous year: (2016, 0, d) is
     * December 2015, (2016, 13, d) is January 2017.
     */
    public CustomDate(int year, int month, int day) {
        // Any month above 12 becomes January of the next year and any month below 1 becomes
        // December of the previous year; day is stored as given.
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The given day of date's month.
     */
    public static CustomDate modifiDayForObject(CustomDate date, int day) {
        // Goes through the rolling constructor, so a month already in 1 to 12 is copied unchanged.
        return new CustomDate(date.year, date.month, day);
    }

    /**
     * "yyyy-MM-dd", the form of the dates in the calendar records.
     */
    @Override
    public String toString() {
        // Zero-padded: (2016, 3, 7) gives 2016-03-07.
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
