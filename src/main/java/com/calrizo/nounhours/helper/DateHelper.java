/*
 * Static helpers that turn Date, Calendar and millisecond durations into display strings in the
 * device's default locale, move a time of day onto another date, and test whether a Day's dropoff
 * falls on today. Each call builds its own SimpleDateFormat.
 */
package com.calrizo.nounhours.helper;

import com.calrizo.nounhours.model.Day;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    public static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    public static String dateToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(date);
    }

    public static String calendarToString(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * Keeps the hour, minute, second and millisecond of date and takes year, month and day from
     * newDate.
     */
    public static Date updateDayDate(Date date, Date newDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar calendarNewDate = Calendar.getInstance();
        calendarNewDate.setTime(newDate);

        calendar.set(Calendar.DAY_OF_MONTH, calendarNewDate.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.MONTH, calendarNewDate.get(Calendar.MONTH));
        calendar.set(Calendar.YEAR, calendarNewDate.get(Calendar.YEAR));

        return calendar.getTime();
    }

    /**
     * Integer division drops leftover seconds. E.g. 5,400,000 ms gives 5400 s, hours 1 and minutes
     * 30, so "01h30"; 1,800,000 ms has zero hours and gives "30m". Minutes lose their sign only in
     * the hours form, and the models pass Math.abs of negative balances.
     */
    public static String millisecondsToHHMM(long milliseconds) {
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60 % 60;
        long hours = seconds / (60 * 60);

        String string;

        if (Math.abs(hours) > 0) {
            string = String.format(Locale.getDefault(), "%02d", hours) + "h" + String.format(Locale.getDefault(), "%02d", Math.abs(minutes));
        } else {
            string = String.format(Locale.getDefault(), "%02d", minutes) + "m";
        }

        return string;
    }

    public static String millisecondsToHours(long milliseconds) {
        long seconds = milliseconds / 1000;
        // E.g. 5,400,000 ms gives 1.5, printed as 1.50h with the locale's decimal separator.
        double hours = seconds / (60 * 60.0);
        return String.format(Locale.getDefault(), "%.2f", hours) + "h";
    }

    public static boolean isToday(Day day) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        int todayAsNumber = Integer.parseInt(df.format(c.getTime()));
        int dropoffAsNumber = Integer.parseInt(df.format(day.getDropoff()));
        return todayAsNumber == dropoffAsNumber;
    }
}
