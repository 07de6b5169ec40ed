/*
 * Static helpers for parsing, formatting and comparing dates, and for building display strings for
 * times, mostly around the "yyyy-MM-dd HH:mm:ss" text form. Several methods parse that form with
 * the shared sdf instance and render it again with a shorter pattern. The relative-time methods
 * compare a parsed instant against today's or yesterday's local midnight to pick a label. The
 * calendar helpers work on 1-based months and back the CustomDate checks against the current year,
 * month and day. Failed parses are swallowed, so callers get null, "" or their own input back
 * instead of an exception.
 */
package com.android.ignite.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.model.entity.CustomDate;

import hirondelle.date4j.DateTime;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Durations in milliseconds; DAY is 86,400,000, which still fits in an int.
     */
    public static final int DAY = 24 * 60 * 60 * 1000;
    public static final int HOUR = 60 * 60 * 1000;
    public static final int MINUTE = 60 * 1000;
    public static final String fullDatePattern = "yyyy-MM-dd";
    /**
     * Shared formatter instances reused by every call; their patterns fix the exact text the
     * parsing methods accept.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat sdf_hhmm = new SimpleDateFormat("M月d日");
    public static SimpleDateFormat sdfHHMM = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat sdf3 = new java.text.SimpleDateFormat("MM-dd HH:mm");

    /**
     * Returns null for any text that does not begin with the full "yyyy-MM-dd HH:mm:ss" form,
     * because the exception is swallowed.
     */
    public static Date parse(String date) {
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (Exception e) {
        }

        return d;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formateDate(String date, String pattern) {
        // Example: "2024-03-05 14:07:09" with pattern "HH:mm" gives "14:07"; input that parse
        // rejects yields "".
        String s = "";
        Date dd = null;
        dd = parse(date);
        if (dd == null) {
            s = "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            s = sdf.format(dd);
        }

        return s;
    }

    public static String add(Date date, int field, int value) {
        // field is a Calendar constant, and Calendar.add carries into larger fields, so adding 1
        // to DAY_OF_MONTH on Jan 31 gives Feb 1. The result is rendered in the full seconds
        // pattern.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, value);

        return sdf.format(c.getTime());
    }

    public static String curDateStr() {
        return sdf_date.format(curDate());
    }

    public static String getDateStr(Date date) {
        return sdf_date.format(date);
    }

    public static String curDateTimeStr() {
        return sdf.format(curDate());
    }

    public static Date curDate() {
        return new Date();
    }

    public static int getAge(Date birthDay, Date now) {
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(birthDay);
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);
        // Only YEAR and MONTH are compared: birth 1990-05 and now 2020-03 give 30, and the month
        // difference of -2 drops it to 29. Within the birth month the day is not consulted.
        int year = nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
        int month = nowCal.get(Calendar.MONTH) - birthCal.get(Calendar.MONTH);
        if (month < 0) {
            year--;
        }

        return year;
    }

    public static String getDiff(int second, Resources res) {
        String result = "";

        if (second < 60) {
            result = res.getString(R.string.second_argument, second);
        } else {
            // Minutes are rounded half up: 90 s becomes 1.5 and shows 2, while 89 s becomes 1.48
            // and shows 1.
            result = res.getString(R.string.minute_argument, new BigDecimal(second / 60d + "").setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        }

        return result;
    }

    public static String getDiff(String create_time) {
        String d = "";
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int year = calendar.get(Calendar.YEAR);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long c_time = sdf.parse(create_time).getTime();
            // Yesterday's midnight is built with date4j from today's "yyyy-MM-dd" string and
            // parsed back with sdf_date, so both boundaries below are local midnights.
            DateTime nowDt = new DateTime(curDateStr());
            String yesterday = nowDt.plusDays(-1).toString();
            // For anything older than yesterday, the time is shown as "yyyy-MM-dd HH:mm" with the
            // current year prefix stripped: "2024-03-05 14:07" becomes "03-05 14:07" during 2024,
            // while other years keep their year.
            if (sdf_date.parse(yesterday).getTime() - c_time > 0) {
                Date date = new Date(c_time);
                String time_str = DateUtil.sdf2.format(date);
                d = time_str.replaceAll(year + "-", "");
            } else if (sdf_date.parse(curDateStr()).getTime() - c_time > 0) {//昨天
                String yes = IgniteApplication.getAppResources().getString(R.string.yesterday);
                // The regex removes everything up to the first space and also the trailing ":ss",
                // so "2024-03-05 14:07:09" leaves "14:07".
                String time = create_time.replaceAll("^[^ ]* |:[^:]*$", "");
                d = yes + " " + time;
            } else {
                long diff = System.currentTimeMillis() - c_time;
                // diff is a long, and dividing it by 3600 * 1000 truncates, so 1 h 59 min shows 1.
                // The minute branch truncates the same way. Exactly 60000 ms, or a creation time
                // in the future, falls through to just_now.
                if (diff >= 60 * 60 * 1000) {
                    d = IgniteApplication.getAppResources().getString(R.string.hour,
                            (new BigDecimal(diff / (3600 * 1000) * 1.0 + "")).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                } else if (diff > 60000) {
                    d = IgniteApplication.getAppResources().getString(R.string.minute,
                            (new BigDecimal(diff / (60 * 1000) * 1.0 + "")).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                } else {
                    d = IgniteApplication.getAppResources().getString(R.string.just_now);
                }
            }
        } catch (Exception e) {
            // Any parse failure leaves d as "".
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 获得聊天消息时间的展示字符串
     *
     * @param time 聊天消息的时间，格式为“yyyy-MM-dd HH:mm:ss”
     * @return 对于时间的展示字符串
     */
    public static String chatShowTime(String time) {

        try {
            // DateFormat.parse reads only the leading date and ignores the rest of the string.
            // today is today's local midnight, obtained by a format/parse round trip.
            Date datetime = sdf_date.parse(time),
                    today = sdf_date.parse(sdf_date.format(new Date()));

            // A date more than zero and at most one DAY before today's midnight counts as
            // yesterday. Today or a later date shows only HH:mm, and anything older shows "MM-dd
            // HH:mm". If parsing fails, the input is returned unchanged.
            if (
                    today.getTime() - datetime.getTime() > 0 && today.getTime() - datetime.getTime() <= DateUtil.DAY
            ) {
                time = "昨天 " + sdfHHMM.format(sdf.parse(time));
            } else if (today.getTime() - datetime.getTime() <= 0) {
                time = sdfHHMM.format(sdf.parse(time));
            } else {
                time = sdf3.format(sdf.parse(time));
            }
        } catch (Exception e) {

        }


        return time;
    }

    /**
     * 返回指定月份的天数
     */

    public static int getMonthDays(int year, int month) {

        // Out-of-range months wrap by one year only: any month above 12 becomes January of the
        // next year, and any month below 1 becomes December of the previous year. So
        // getMonthDays(2024, 0) returns 31.
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        int[] arr = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int days = 0;
        // 闰年二月为29天
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            // 2000 and 2024 take this branch; 1900 does not, so its February has 28 days.
            arr[1] = 29;
        }
        try {
            days = arr[month - 1];
        } catch (Exception e) {
            e.getStackTrace();
        }
        return days;
    }

    /**
     * 返回当前年份
     */

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 返回当前月份
     */

    public static int getMonth() {
        // Calendar.MONTH is zero-based, so adding 1 gives 1 for January, matching the 1-based
        // months used by getMonthDays.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 返回当前月份日期
     */
    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DATE);
    }

    /**
     * 根据年月 获取对应的星期
     */
    public static int getWeekDayFromDate(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDateFromString(year, month));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the result is 0 for a month that
        // starts on Sunday, up to 6 for Saturday.
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0) {
            week_index = 0;
        }
        return week_index;
    }

    /**
     * 根据年月 获取当月第一天的日期
     */
    @SuppressLint("SimpleDateFormat")
    public static Date getDateFromString(int year, int month) {
        // Single-digit months are zero-padded, so (2024, 3) gives "2024-03-01". A parse failure
        // returns null.
        String dateString = year + "-" + (month > 9 ? month : ("0" + month)) + "-01";
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.parse(dateString);
        } catch (Exception e) {
        }
        return date;
    }

    public static boolean isToday(CustomDate date) {
        // CustomDate must hold a 1-based month for these checks to match, because getMonth adds 1.
        return date.year == getYear() && date.month == getMonth() && date.day == getCurrentMonthDay();
    }


    public static boolean isCurrentMonth(CustomDate date) {
        return date.year == getYear() && date.month == getMonth();
    }


    public static String getMinAndSecStr(int second) {

        // Each part gets a leading "0" and keeps only its last two characters: 125 s gives "02:05"
        // and 605 s gives "10:05". From 6000 s on, the minute text "0100" is cut to "00".
        String minStr = "0" + (second / 60);
        String secStr = "0" + (second - (second / 60) * 60);

        return minStr.substring(minStr.length() - 2) + ":" + secStr.substring(secStr.length() - 2);

    }
}
