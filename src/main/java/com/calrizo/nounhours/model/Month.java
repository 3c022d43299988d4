package com.calrizo.nounhours.model;

import com.calrizo.nounhours.activity.Home;
import com.calrizo.nounhours.helper.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Monthly totals; durations are in milliseconds and monthNumber counts from 1.
 */
public class Month {

    private long totalDuration;
    private long balance;
    private int year;
    private int monthNumber;
    private float wage;
    private float costs;
    private float spreadSalary;

    public Month() {
        this.totalDuration = 0;
        this.balance = 0;
        this.wage = 0;
        this.costs = 0;
        this.spreadSalary = 0;
    }

    public Month(int year, int monthNumber, long totalDuration, long balance, float wage, float costs) {
        this.year = year;
        this.monthNumber = monthNumber;
        this.totalDuration = totalDuration;
        this.balance = balance;
        this.wage = wage;
        this.costs = costs;
        // spreadSalary depends on the preferences read at construction, and the no-argument
        // constructor leaves it at 0.
        this.computeSpreadSalary();
    }

    public int getYear() {
        return this.year;
    }

    public int getMonthNumber() {
        return this.monthNumber;
    }

    public long getBalance() {
        return this.balance;
    }

    public long getTotalDuration() {
        return this.totalDuration;
    }

    public float getWage() {
        return this.wage;
    }

    public float getCosts() {
        return this.costs;
    }

    /**
     * Net payable is costs plus salary, where salary is the spread salary or the actual wage,
     * times 1.1 when paid leave is on.
     */
    public float getNetPayable(){
        double monthlyPaidLeave = 0;
        // If monthly paid leave is on we add 10%
        if (Home.sharedPref.getBoolean("pref_monthly_paid_leave", false)) {
            monthlyPaidLeave = 1.1;
        } else {
            monthlyPaidLeave = 1;
        }
        // If monthly spread salary is on we sum all work wage and devide to 12
        if (Home.sharedPref.getBoolean("pref_monthly_spread_salary", false)) {
            // We compute spread salary (if not already done)
            if (this.spreadSalary == 0) computeSpreadSalary();
            return  (float) (this.costs + (this.spreadSalary * monthlyPaidLeave));
        } else {
            // We compute salary as usual
            return (float) (this.costs + (this.wage * monthlyPaidLeave));
        }
    }

    public String displayMonthName() {
        Calendar cal = Calendar.getInstance();
        cal.set(this.year, this.monthNumber - 1, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        return sdf.format(cal.getTime());
    }

    /**
     * The expected time per month is a year of expected work divided by 12; with the defaults, 10
     * h * 5 * 47 / 12 is about 195.8 h.
     */
    public String displayFormattedBalance() {
        // We read shared preferences
        float mDayDurationPreferenceMs = 3600 * 1000 * Float.parseFloat(Home.sharedPref.getString("pref_hours_per_day", "10"));
        float mDaysPerWeekPreference = Float.parseFloat(Home.sharedPref.getString("pref_days_per_week", "5"));
        int mWeeksPerYearPreference = Integer.parseInt(Home.sharedPref.getString("pref_weeks_per_year", "47"));
        float mWorkedTimeThreshold = (mDayDurationPreferenceMs * mDaysPerWeekPreference * mWeeksPerYearPreference)/12;
        // We format
        balance = totalDuration - Math.round(mWorkedTimeThreshold);
        if (balance >= 0) {
            return "+ " + DateHelper.millisecondsToHHMM(balance);
        } else {
            return "- " + DateHelper.millisecondsToHHMM(Math.abs(balance));
        }
    }

    public String displayWage() {
        // If application is on spread salary mode
        if (Home.sharedPref.getBoolean("pref_monthly_spread_salary", false)) {
            // We compute spread salary (if not already done)
            if (this.spreadSalary == 0) computeSpreadSalary();
            return String.format("%.2f", this.spreadSalary);
        } else {
            return String.format("%.2f", this.wage);
        }
    }

    public String displayPaidLeave() {
        double monthlyPaidLeave = 0;
        // If monthly paid leave is on we add 10%
        if (Home.sharedPref.getBoolean("pref_monthly_paid_leave", false)) {
            // Shows only the 10% paid-leave part, which is 0 when the option is off.
            monthlyPaidLeave = 0.1;
        }
        // If monthly spread salary is on no need to compute it we do it already when we display wage
        if (Home.sharedPref.getBoolean("pref_monthly_spread_salary", false)) {
            // We compute spread salary (if not already done)
            if (this.spreadSalary == 0) computeSpreadSalary();
            return String.format("%.2f", (this.spreadSalary * monthlyPaidLeave));
        } else {
            // We compute salary as usual
            return String.format("%.2f", (this.wage * monthlyPaidLeave));
        }
    }

    public String displayCosts() {
        return String.format("%.2f", this.costs);
    }

    public String displayNetPayable(){
        return String.format("%.2f", this.getNetPayable());
    }

    private void computeSpreadSalary() {
        // We read shared preferences
        float dayDuration = Float.parseFloat(Home.sharedPref.getString("pref_hours_per_day", "10"));
        float dayPerWeek = Float.parseFloat(Home.sharedPref.getString("pref_days_per_week", "5"));
        int weekPerYear = Integer.parseInt(Home.sharedPref.getString("pref_weeks_per_year", "47"));
        float netHourlyWage = Float.parseFloat(Home.sharedPref.getString("pref_net_hourly_wage", "2.14"));
        // Rounded to a whole amount; with the defaults, 10 * 5 * 47 * 2.14 / 12 is 419.08, which
        // rounds to 419.
        spreadSalary = Math.round((dayDuration * dayPerWeek * weekPerYear * netHourlyWage)/12);
    }
}
