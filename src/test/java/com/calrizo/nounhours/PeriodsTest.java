/*
 * Checks the week and month lists, and the totals kept in the child's weeks and months
 * collections, against days that are recorded through the screen or stored directly with
 * Home.fireStoreManager.storeDay. Each test signs in first and calls idle() after storing, so
 * posted store callbacks run before rows or documents are read. Rows are reached by position, so
 * the order of the rows is part of what is checked.
 */
package com.calrizo.nounhours;

import android.view.View;

import com.calrizo.nounhours.activity.Home;
import com.calrizo.nounhours.model.Day;
import com.calrizo.nounhours.model.Month;
import com.google.firebase.firestore.FirebaseFirestore;
import com.calrizo.nounhours.helper.DateHelper;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Jobs 9 and 10: the week and month lists, and the totals they are kept with. */
public class PeriodsTest extends AppTest {

    @Test
    public void weekTabListsWeeksWithTheAccumulatedBalance() {
        startSignedIn("parent@example.com");
        recordDay(8, 18, 30);
        // a year ago, in a week with this week's number: it counts, this week doesn't
        Calendar lastYear = Calendar.getInstance();
        lastYear.setWeekDate(lastYear.getWeekYear() - 1, lastYear.get(Calendar.WEEK_OF_YEAR), Calendar.MONDAY);
        // 36,000,000 ms is 10 h, so that week's balance is 10 − 50 = −40 h, which is the −40h00
        // that row 0 shows.
        Home.fireStoreManager.storeDay(new Day(lastYear.getTime(), new Date(lastYear.getTimeInMillis() + 36000000L), "", false, false));
        idle();
        selectTab(R.id.navigation_week);

        // On the week tab, row 0 is the accumulated balance row and row 1 is the current week.
        assertEquals("-40h00 " + home.getString(R.string.accumulated), text(row(0), R.id.accumulated_balance_row_time));
        View week = row(1);
        assertEquals("Week " + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), text(week, R.id.recent_period_list_row_period));
        // This is the 8:00 to 18:30 day recorded above, so the week balance is 10.5 − 50 = −39.5
        // h.
        assertEquals("10h30", text(week, R.id.recent_period_list_row_duration));
        // 50 expected hours a week by default
        assertEquals("Balance : - 39h30", text(week, R.id.recent_period_list_row_balance));
    }

    @Test
    public void monthTabShowsMonthDetails() {
        startSignedIn("parent@example.com");
        recordDay(8, 18, 0);
        selectTab(R.id.navigation_month);

        assertEquals(DateHelper.formatDate(new Date(), "MMMM yyyy"), text(row(0), R.id.recent_period_list_row_period));
        row(0).performClick();
        View details = latestAlert().getWindow().getDecorView();
        // 10 h at 2.14 gives 21.40; costs are 3.03 accommodation plus 2 lunch, giving 5.03; net
        // payable is 21.40 + 5.03 = 26.43. Paid leave shows "-" because it is not switched on.
        assertEquals("10h00 (10.00h)", text(details, R.id.month_details_duration));
        assertEquals("21.40€", text(details, R.id.month_details_wage));
        assertEquals("-", text(details, R.id.month_details_paid_leave));
        assertEquals("5.03€", text(details, R.id.month_details_total_costs));
        assertEquals("26.43€", text(details, R.id.month_details_net_payable));
    }

    private static Day day(int month, int dayOfMonth, int dropoffHour, int pickupHour) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, which set(...) leaves at the current time, so
        // the durations come out as whole hours.
        calendar.clear();
        // Fixing the year makes the week and month keys, such as "2025-14" and "2025-3",
        // predictable.
        calendar.set(2025, month, dayOfMonth, dropoffHour, 0);
        Date dropoff = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, pickupHour);
        Day day = new Day(dropoff);
        day.updateDay(dropoff, calendar.getTime(), "", true, false);
        return day;
    }

    @Test
    public void weekAndMonthTotalsFollowEveryStoredDay() {
        startSignedIn("parent@example.com");
        // Sunday 30 March to Tuesday 1 April share week 14; 30 March is stored twice
        for (Day day : new Day[]{day(Calendar.MARCH, 30, 8, 20), day(Calendar.MARCH, 30, 8, 18),
                day(Calendar.MARCH, 31, 8, 16), day(Calendar.APRIL, 1, 9, 18), day(Calendar.APRIL, 7, 8, 17)})
            Home.fireStoreManager.storeDay(day);
        idle();

        long hour = 3600000L;
        // The second 30 March day (10 h) replaces the first (12 h) instead of adding to it, so the
        // week total is 10 + 8 (31 March) + 9 (1 April) = 27 h, and 7 April falls in a later week.
        assertEquals(27 * hour, ((Number) document(childPath() + "/weeks", "2025-14").get("totalDuration")).longValue());
        assertEquals(-23 * hour, ((Number) document(childPath() + "/weeks", "2025-14").get("balance")).longValue());
        // Month keys are 1-based, so Calendar.MARCH (2) is stored under "2025-3".
        Map<String, Object> march = document(childPath() + "/months", "2025-3");
        assertEquals(18 * hour, ((Number) march.get("totalDuration")).longValue());
        // 18 h recorded against 2 days of 10 expected hours gives −2 h.
        assertEquals(-2 * hour, ((Number) march.get("balance")).longValue());
        // 10 h: whole accommodation and lunch; 8 h: 8/10 of it and lunch; 18 h at 2.14
        assertEquals(3.03 + 2 + 3.03 * 0.8 + 2, ((Number) march.get("costs")).doubleValue(), 0.001);
        assertEquals(18 * 2.14, ((Number) march.get("wage")).doubleValue(), 0.001);
        // April holds 9 h (1 April) + 9 h (7 April).
        assertEquals(18 * hour, ((Number) document(childPath() + "/months", "2025-4").get("totalDuration")).longValue());
        // Reading back through toObject checks that the stored fields fill a Month again.
        Month month = FirebaseFirestore.getInstance().collection(childPath() + "/months").document("2025-3").get().getResult().toObject(Month.class);
        assertEquals("March 2025", month.displayMonthName());
    }
}
