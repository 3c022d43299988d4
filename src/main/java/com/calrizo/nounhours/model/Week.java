/*
 * Holds one week's total worked time with its year and week number, and derives a balance against
 * the preferred hours per day times days per week read from Home.sharedPref. A stored balance of 0
 * with a nonzero duration is recomputed on each getBalance call, so the result follows the current
 * settings. Weeks are equal when year and week number match, and they sort oldest first.
 */
package com.calrizo.nounhours.model;

import android.support.annotation.NonNull;

import com.calrizo.nounhours.activity.Home;
import com.calrizo.nounhours.helper.DateHelper;

public class Week implements Comparable {

    private long totalDuration;
    private long balance;
    private int year;
    private int weekNumber;

    public Week() {
        this.totalDuration = 0;
        this.balance = 0;
    }

    public Week(int year, int weekNumber, long totalDuration) {
        this.year = year;
        this.weekNumber = weekNumber;
        this.totalDuration = totalDuration;
        this.balance = computeBalance();
    }

    public Week(int year, int weekNumber, long totalDuration, long balance) {
        this.year = year;
        this.weekNumber = weekNumber;
        this.totalDuration = totalDuration;
        this.balance = balance;
    }

    public int getYear() {
        return this.year;
    }

    public int getWeekNumber() {
        return this.weekNumber;
    }

    public long getBalance() {
        // Zero is treated as not yet computed; a week that balances exactly is recomputed and
        // gives 0 again unless the settings changed.
        if (this.balance == 0 && this.totalDuration != 0) {
            return this.computeBalance();
        }
        return this.balance;
    }

    public long getTotalDuration() {
        return this.totalDuration;
    }

    private long computeBalance() {
        float mDayDurationPreferenceMs = 3600 * 1000 * Float.parseFloat(Home.sharedPref.getString("pref_hours_per_day", "10"));
        float mDaysPerWeekPreference = Float.parseFloat(Home.sharedPref.getString("pref_days_per_week", "5"));
        // With the defaults of 10 hours and 5 days the target is 180,000,000 ms, so 45 hours
        // worked (162,000,000 ms) give -18,000,000, shown as "- 05h00".
        return totalDuration - (long) (mDayDurationPreferenceMs * mDaysPerWeekPreference);
    }

    public String displayFormattedBalance() {
        if (getBalance() >= 0) {
            return "+ " + DateHelper.millisecondsToHHMM(getBalance());
        } else {
            return "- " + DateHelper.millisecondsToHHMM(Math.abs(getBalance()));
        }
    }

    @Override
    public boolean equals(Object compareTo) {
        Week ctWeek = (Week) compareTo;
        return ctWeek.getWeekNumber() == this.getWeekNumber()
                && ctWeek.getYear() == this.getYear();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        Week ctWeek = (Week) o;
        // By year, then by week number.
        if (this.getYear() != ctWeek.getYear())
            return this.getYear() - ctWeek.getYear();
        return this.getWeekNumber() - ctWeek.getWeekNumber();
    }
}
