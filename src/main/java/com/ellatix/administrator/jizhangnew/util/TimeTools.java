/*
 * Parses "yyyy-M-d" labels into calendar fields. Each getter parses the label afresh after
 * trimming surrounding spaces, and an unparseable label surfaces as IllegalArgumentException
 * carrying the input.
 */
package com.ellatix.administrator.jizhangnew.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Reads the parts of a "yyyy-M-d" date; a trailing space is allowed.
 */
public class TimeTools {
    private static final String[] WEEK = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-M-d").parse(date.trim()));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
        return calendar;
    }

    public static int getYear(String date) {
        return parse(date).get(Calendar.YEAR);
    }

    public static int getMonth(String date) {
        // Calendar months start at 0, so one is added: January gives 1.
        return parse(date).get(Calendar.MONTH) + 1;
    }

    public static int getMonthOfDay(String date) {
        return parse(date).get(Calendar.DAY_OF_MONTH);
    }

    public static String getWeek(String date) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes WEEK,
        // which starts at 周日.
        return WEEK[parse(date).get(Calendar.DAY_OF_WEEK) - 1];
    }
}
