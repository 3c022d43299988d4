/*
 * Models one day as a dropoff and pickup time with a note and lunch and snack flags, and derives
 * its balance, costs and wage from settings read from Home.sharedPref. The five-argument
 * constructor computes only the balance, while updateDay recomputes balance, costs and wage
 * together, so costs and wage stay 0 until updateDay runs. A Day without a pickup counts as
 * incomplete and has zero duration. Days are equal when their dropoffs share a calendar date, and
 * they sort newest first.
 */
package com.calrizo.nounhours.model;

import android.support.annotation.NonNull;

import com.calrizo.nounhours.activity.Home;
import com.calrizo.nounhours.helper.DateHelper;

import java.util.Calendar;
import java.util.Date;

public class Day implements Comparable<Day> {

    private Date dropoff;
    private Date pickup;
    private String note;
    private Boolean lunch;
    private Boolean snack;
    private double costs;
    private double wage;
    /**
     * Worked time minus the preferred hours per day, in milliseconds; negative when the day was
     * shorter.
     */
    private long balance;

    public Day() {
        this.dropoff = null;
        this.pickup = null;
        this.balance = 0;
        this.note = null;
        this.lunch = false;
        this.snack = false;
        this.costs = 0;
        this.wage = 0;
    }

    public Day(Date dropoff) {
        this.dropoff = dropoff;
        this.pickup = null;
        this.balance = 0;
        this.note = null;
        this.lunch = false;
        this.snack = false;
        this.costs = 0;
        this.wage = 0;
    }

    public Day(Date dropoff, Date pickup,String note, Boolean lunch, Boolean snack) {
        this.dropoff = dropoff;
        // We compute day balance only if we have a pickup
        double mDayDurationPreference = Double.parseDouble(Home.sharedPref.getString("pref_hours_per_day", "10"));
        double mDayDurationPreferenceMs = mDayDurationPreference * 3600000;
        // A pickup at time 0 marks a day that isn't finished: pickup stays null, balance 0 and
        // both meal flags false. pickup itself must be non-null here.
        if (pickup.getTime() == 0) {
            this.pickup = null;
            this.balance = 0;
            this.lunch = false;
            this.snack = false;
        } else {
            this.pickup = pickup;
            // pickup is assigned first because getDuration reads it. E.g. with the default 10
            // hours, a dropoff at 08:00 and pickup at 17:30 give 34,200,000 - 36,000,000 =
            // -1,800,000 ms.
            this.balance = getDuration() - (long) mDayDurationPreferenceMs;
            this.lunch = lunch;
            this.snack = snack;
        }
        this.note = note;
    }

    public void updateDay(Date dropoff, Date pickup, String note, Boolean lunch, Boolean snack) {

        // We read shared preferences
        double mDayDurationPreference = Double.parseDouble(Home.sharedPref.getString("pref_hours_per_day", "10"));
        double mDayDurationPreferenceMs = mDayDurationPreference * 3600000;
        double mPaycheckPreference = Double.parseDouble(Home.sharedPref.getString("pref_net_hourly_wage", "2.14"));
        double accommodationCost    = Double.parseDouble(Home.sharedPref.getString("pref_accommodation_cost", "3.03"));
        double lunchCost            = Double.parseDouble(Home.sharedPref.getString("pref_lunch_cost", "2"));
        double snackCost            = Double.parseDouble(Home.sharedPref.getString("pref_snack_cost", "1"));
        double budgetThershold      = Double.parseDouble(Home.sharedPref.getString("pref_min_day_hours", "9"));

        this.dropoff = dropoff;
        // We make sure the pickup is on the same day
        if (!DateHelper.formatDate(pickup, "yyyyMMdd").equals(DateHelper.formatDate(dropoff, "yyyyMMdd"))){
            this.pickup = DateHelper.updateDayDate(pickup, dropoff);
        } else {
            this.pickup = pickup;
        }
        // We compute the day balance
        double mTotalDurationMillis = getDuration();
        this.balance = (long) (mTotalDurationMillis - mDayDurationPreferenceMs);
        this.note = note;
        this.lunch = lunch;
        this.snack = snack;
        // We recompute day costs
        if (mTotalDurationMillis < budgetThershold * 3600 * 1000){
            this.costs = accommodationCost
                    / mDayDurationPreferenceMs
                    * mTotalDurationMillis;
        } else {
            this.costs = accommodationCost;
        }
        // lunch and snack are unboxed here, so null flags throw NullPointerException.
        if (lunch) this.costs += lunchCost;
        if (snack) this.costs += snackCost;
        // We recompute day wage
        this.wage = mTotalDurationMillis / 3600000 * mPaycheckPreference;
    }

    public Date getDropoff() {
        return dropoff;
    }

    public Date getPickup() {
        return pickup;
    }

    public String getNote() {
        return note;
    }

    public long getBalance() {
        return balance;
    }

    public Boolean getLunch() {
        return lunch;
    }

    public Boolean getSnack() {
        return snack;
    }

    /**
     * On a day with no dropoff yet, today's date is used; the time is on the whole minute.
     */
    public void setDropoff(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        if (this.dropoff != null) {
            calendar.setTime(this.dropoff);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.dropoff = calendar.getTime();
    }

    /**
     * Works like setDropoff but falls back to today's date, not the dropoff's, when no pickup
     * exists yet.
     */
    public void setPickup(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        if (this.pickup != null) {
            calendar.setTime(this.pickup);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.pickup = calendar.getTime();
    }

    /**
     * month follows Calendar's zero-based numbering. Both dates move to the given day with their
     * times kept; a missing pickup gets the current time on that day, so isDayComplete returns
     * true afterwards.
     */
    public void setDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        if (this.dropoff != null) {
            calendar.setTime(this.dropoff);
        }
        calendar.set(year, month, day);
        this.dropoff = calendar.getTime();

        Calendar calendar1 = Calendar.getInstance();
        if (this.pickup != null) {
            calendar1.setTime(this.pickup);
        }
        calendar1.set(year, month, day);
        this.pickup = calendar1.getTime();
    }

    public Boolean isDayComplete() {
        return this.pickup != null;
    }

    public long getDuration() {
        if (this.pickup == null) {
            return 0;
        }
        // Requires dropoff to be set whenever pickup is.
        return this.pickup.getTime() - this.dropoff.getTime();
    }

    public double getCosts() {
        return costs;
    }

    public double getWage() {
        return wage;
    }

    public String displayFormattedBalance() {
        // The sign is printed as a prefix and the absolute value is formatted, e.g. -1,800,000 ms
        // gives "- 30m".
        if (this.balance >= 0) {
            return "+ " + DateHelper.millisecondsToHHMM(getBalance());
        } else {
            return "- " + DateHelper.millisecondsToHHMM(Math.abs(getBalance()));
        }
    }

    @Override
    public boolean equals(Object compareTo) {
        // Casts without a type check, so comparing to a non-Day throws ClassCastException; only
        // the year, month and day of the dropoffs count.
        Calendar ctCalendar = Calendar.getInstance();
        ctCalendar.setTime(((Day) compareTo).getDropoff());

        Calendar thisCalendar = Calendar.getInstance();
        thisCalendar.setTime(this.getDropoff());

        return ctCalendar.get(Calendar.YEAR) == thisCalendar.get(Calendar.YEAR) &&
                ctCalendar.get(Calendar.MONTH) == thisCalendar.get(Calendar.MONTH) &&
                ctCalendar.get(Calendar.DAY_OF_MONTH) == thisCalendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int compareTo(@NonNull Day day) {
        // Sorts newest first; equal dropoffs compare as 0.
        int result;
        if (this.getDropoff().getTime() > day.getDropoff().getTime()) {
            result = -1;
        } else if (this.getDropoff().getTime() < day.getDropoff().getTime()) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    public String displayWage() {
        // Two decimals in the device's default locale.
        return String.format("%.2f", this.wage);
    }

    public String displayCosts() {
        return String.format("%.2f", this.costs);
    }

    public String displayLongDateFormat() {
        return DateHelper.formatDate(this.getDropoff(), "EEEE dd MMMM");
    }
}
