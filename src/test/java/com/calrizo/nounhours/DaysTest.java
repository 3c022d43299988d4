/*
 * Drives day recording end to end as a signed-in user. It covers the timer for drop-off and
 * pick-up, a pick-up on a later date, the day details dialog, editing a day and cancelling an
 * edit, and adding a past day from the menu. The expected figures follow FireStoreManager's
 * contract defaults: a 10-hour day for the balance, a 9-hour threshold, 2.14 an hour, 3.03 for
 * accommodation, 2 for lunch and 1 for snack.
 */
package com.calrizo.nounhours;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.calrizo.nounhours.activity.Home;
import com.calrizo.nounhours.model.Day;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 8: drop-off, pick-up, day details, editing a day and adding a past day. */
public class DaysTest extends AppTest {

    private int fabIcon() {
        // Gives the resource id the timer button's drawable was made from, which tells the play
        // icon from the stop icon.
        return shadowOf(((android.widget.ImageView) home.findViewById(R.id.droppickbutton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dropOffStoresAnOpenDay() {
        startSignedIn("parent@example.com");
        // One tap with no open day records only a drop-off, so the row shows pending and the
        // button turns to stop.
        tapTimer(8, 15);

        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("08:15 - pending", text(row(0), R.id.recent_day_row_times));
        assertEquals(R.drawable.ic_stop_white_24dp, fabIcon());
    }

    @Test
    public void pickUpCompletesTheDay() {
        startSignedIn("parent@example.com");
        // 08:00 to 18:30 is 10h30; against the 10-hour day the balance is + 30m.
        recordDay(8, 18, 30);

        View row = row(0);
        assertEquals("08:00 - 18:30", text(row, R.id.recent_day_row_times));
        assertEquals("10h30", text(row, R.id.recent_day_row_duration));
        assertEquals("+ 30m", text(row, R.id.recent_day_row_balance));
        assertEquals(R.drawable.ic_play_arrow_white_24dp, fabIcon());

        // A further tap after today's day is complete shows a snackbar instead of opening a new
        // day.
        home.findViewById(R.id.droppickbutton).performClick();
        idle();
        assertEquals(home.getString(R.string.msg_day_recorded), snackbarText());
    }

    @Test
    public void pickUpOnALaterDateStaysOnTheDropOffDate() {
        startSignedIn("parent@example.com");
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        monthAgo.set(monthAgo.get(Calendar.YEAR), monthAgo.get(Calendar.MONTH), monthAgo.get(Calendar.DAY_OF_MONTH), 8, 0, 0);
        monthAgo.set(Calendar.MILLISECOND, 0);
        // Stored directly, with only a drop-off at 08:00 a month ago and milliseconds cleared, so
        // the open day comes from Firestore and not from the timer.
        Home.fireStoreManager.storeDay(new Day(monthAgo.getTime()));
        idle();
        tapTimer(18, 0);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The 18:00 pick-up is applied on the drop-off's date: 08:00 to 18:00 gives 10h00 rather
        // than a month's length.
        assertEquals("10h00", text(row(0), R.id.recent_day_row_duration));
    }

    @Test
    public void dayDetailsShowCostsAndWage() {
        startSignedIn("parent@example.com");
        tapTimer(8, 0);
        // Tapping an open day gives an error snackbar instead of the details dialog.
        row(0).performClick();
        idle();
        assertEquals(home.getString(R.string.error_day_details_pending), snackbarText());

        tapTimer(17, 30);
        // No lunch is ticked, so the only cost is accommodation.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        row(0).performClick();
        AlertDialog details = latestAlert();
        assertEquals("09h30", text(details.getWindow().getDecorView(), R.id.day_details_duration));
        // 9h30 is over the 9 h threshold: the whole accommodation cost, and 9.5 h at 2.14
        assertEquals("3.03€", text(details.getWindow().getDecorView(), R.id.day_details_costs));
        assertEquals("20.33€", text(details.getWindow().getDecorView(), R.id.day_details_wage));
    }

    @Test
    public void editDayIsWorkedOutAgainAndCancelChangesNothing() {
        startSignedIn("parent@example.com");
        // 08:00 to 17:30 with lunch, as recordDay ticks it.
        recordDay(8, 17, 30);

        // The pick-up moves to 19:00, so 08:00 to 19:00 is 11h00, + 01h00 against the 10-hour day.
        editFirstDay(19, 0);
        // Ticks the snack; lunch is already set from recordDay.
        home.findViewById(R.id.day_snack).performClick();
        home.findViewById(R.id.day_save).performClick();
        idle();
        assertEquals("11h00", text(row(0), R.id.recent_day_row_duration));
        assertEquals("+ 01h00", text(row(0), R.id.recent_day_row_balance));
        row(0).performClick();
        // accommodation, lunch and snack; 11 h at 2.14
        assertEquals("6.03€", text(latestAlert().getWindow().getDecorView(), R.id.day_details_costs));
        assertEquals("23.54€", text(latestAlert().getWindow().getDecorView(), R.id.day_details_wage));

        // The pick-up is changed to 12:00 and then cancelled, so the stored 11h00 must stay.
        editFirstDay(12, 0);
        home.findViewById(R.id.day_cancel).performClick();
        idle();
        assertEquals("11h00", text(row(0), R.id.recent_day_row_duration));
        // The form's views are gone once the fragment has been removed.
        assertNull(home.findViewById(R.id.day_save));
    }

    private void editFirstDay(int pickupHour, int pickupMinute) {
        row(0).performClick();
        // The details dialog's negative button opens the edit form.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        home.findViewById(R.id.day_pickup).performClick();
        setTime(pickupHour, pickupMinute);
    }

    @Test
    public void newDayAddsACompletePastDay() {
        startSignedIn("parent@example.com");
        // The new-day menu item opens the form for a past day.
        shadowOf(home).clickMenuItem(R.id.action_new_day);
        idle();
        home.findViewById(R.id.day_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MARCH is zero-based, as DatePicker expects.
        datePicker.updateDate(2026, Calendar.MARCH, 2);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home.findViewById(R.id.day_dropoff).performClick();
        setTime(8, 0);
        home.findViewById(R.id.day_pickup).performClick();
        setTime(18, 0);
        home.findViewById(R.id.day_save).performClick();
        idle();

        // 2 March 2026 is a Monday.
        assertEquals("Monday 02 March", text(row(0), R.id.recent_day_row_date));
        // Exactly 10 hours against the 10-hour day gives a zero balance.
        assertEquals("+ 00m", text(row(0), R.id.recent_day_row_balance));
        // 36000000 ms is 10 hours. The week id 2026-10 and the month id 2026-3, with the month
        // counted from 1, each hold only this day.
        assertEquals(36000000L, ((Number) document(childPath() + "/weeks", "2026-10").get("totalDuration")).longValue());
        assertEquals(36000000L, ((Number) document(childPath() + "/months", "2026-3").get("totalDuration")).longValue());
    }
}
