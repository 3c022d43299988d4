/*
 * Shared base for Robolectric tests that drive the real screens. startHome builds Home. signIn
 * fills in and submits AccountActivity's form, so the sign-in listener and the Firestore callbacks
 * run while the main looper is idled. The other helpers act through views and dialogs: tapTimer
 * and setTime confirm the newest TimePickerDialog, recordDay also goes through the pick-up dialog,
 * and row lays out the RecyclerView so that rows exist to read. Each action ends with idle, so
 * posted callbacks have run before the next assertion.
 */
package com.calrizo.nounhours;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrizo.nounhours.activity.AccountActivity;
import com.calrizo.nounhours.activity.Home;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts Home as the README does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Null until startHome runs; every helper that uses it assumes that it has.
     */
    protected Home home;

    protected void startHome() {
        // setup takes the activity through create, start and resume.
        home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
    }

    /** Home started, then signed in through the sign-in form. */
    protected void startSignedIn(String email) {
        startHome();
        // An Intent with no extras makes AccountActivity show its form instead of signing in
        // anonymously.
        signIn(new Intent(), email);
    }

    protected void signIn(Intent intent, String email) {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        ((EditText) account.findViewById(R.id.account_email)).setText(email);
        ((EditText) account.findViewById(R.id.account_password)).setText("secret");
        // The click starts the sign-in task; the idle after it runs whatever that posted to the
        // main looper.
        account.findViewById(R.id.account_signin).performClick();
        idle();
    }

    protected static void idle() {
        // Advances Robolectric's main-looper clock by 100 ms and runs the tasks due by then; no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected Intent nextStarted(Activity activity, Class<?> expected) {
        // getNextStartedActivity consumes the recorded start, so each call checks the next
        // activity that was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Timer button, then the time picker set and confirmed. */
    protected void tapTimer(int hour, int minute) {
        // With no open day the button opens the picker for a drop-off; with an open day, for the
        // pick-up.
        home.findViewById(R.id.droppickbutton).performClick();
        setTime(hour, minute);
    }

    protected static void setTime(int hour, int minute) {
        // Takes whichever dialog was shown last, so the time picker has to be the newest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Confirming with the positive button is what delivers the time to the listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A day from drop-off to pick-up today, with lunch, through the timer and the pick-up dialog. */
    protected void recordDay(int dropoffHour, int pickupHour, int pickupMinute) {
        tapTimer(dropoffHour, 0);
        // The second tap records the pick-up and opens the pick-up dialog that is read next.
        tapTimer(pickupHour, pickupMinute);
        AlertDialog pickupDialog = latestAlert();
        // Clicking toggles the lunch box on, so each recorded day includes lunch.
        pickupDialog.findViewById(R.id.pickup_lunch).performClick();
        ((EditText) pickupDialog.findViewById(R.id.pickup_notes)).setText("slept well");
        pickupDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cast throws ClassCastException if the newest dialog is not an AlertDialog.
        return (AlertDialog) dialog;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected RecyclerView list() {
        return (RecyclerView) home.findViewById(R.id.recent_list);
    }

    /** The row at the position, laid out. */
    protected View row(int position) {
        RecyclerView list = list();
        // A RecyclerView creates no row views until it is measured and laid out: the width is
        // fixed at 480 px and the height is left unbounded.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // Returns null when no view is laid out at that position.
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected void selectTab(int id) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(id);
        idle();
    }

    protected String snackbarText() {
        // The snackbar's text view uses an id from the design library, looked up under Home's root
        // layout.
        return text(home.findViewById(R.id.home_layout), android.support.design.R.id.snackbar_text);
    }

    protected String childPath() {
        // Builds the same children/{id} prefix that FireStoreManager uses, read from Home's
        // preferences.
        return "children/" + Home.sharedPref.getString(Home.KEY_pref_childId, null);
    }

    protected static Map<String, Object> document(String collection, String id) {
        Task<com.google.firebase.firestore.DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(collection).document(id).get();
        // getResult is called at once, so the read must already be complete; on an unfinished task
        // it throws.
        return task.getResult().getData();
    }
}
