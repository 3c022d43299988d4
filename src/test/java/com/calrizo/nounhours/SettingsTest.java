/*
 * Drives the settings fragment opened from Home's toolbar menu and checks where each change ends
 * up: the toolbar title, the child's info documents, later day rows, month details and the header
 * image. The last test checks the opposite path, where documents written straight into the store
 * reach the shared preferences and the title. openSettings must run before setText or
 * findPreference, because it is what sets the settings field. Both helpers call idle() so that
 * posted store writes and listeners run before the asserts.
 */
package com.calrizo.nounhours;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.support.design.widget.CollapsingToolbarLayout;
import android.widget.ImageView;

import com.calrizo.nounhours.activity.Home;
import com.calrizo.nounhours.activity.SettingsFragment;
import com.calrizo.nounhours.model.Day;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 13: settings, and remote changes reaching the preferences. */
public class SettingsTest extends AppTest {

    private SettingsFragment settings;

    private void openSettings() {
        shadowOf(home).clickMenuItem(R.id.action_settings);
        idle();
        // The fragment is looked up in the home_layout container, which the settings menu item is
        // expected to fill.
        settings = (SettingsFragment) home.getFragmentManager().findFragmentById(R.id.home_layout);
    }

    private void setText(String key, String value) {
        ((EditTextPreference) settings.findPreference(key)).setText(value);
        idle();
    }

    private String title() {
        return ((CollapsingToolbarLayout) home.findViewById(R.id.toolbar_layout)).getTitle().toString();
    }

    @Test
    public void firstNameRetitlesAndStoresIdentity() {
        startSignedIn("parent@example.com");
        openSettings();
        setText(Home.KEY_pref_first_name, "Lea");

        assertEquals("Lea", title());
        assertEquals("Lea", document(childPath() + "/info", "identity").get(Home.KEY_pref_first_name));
    }

    @Test
    public void contractIsStoredAndUsedByTheNextDay() {
        startSignedIn("parent@example.com");
        openSettings();
        setText(Home.KEY_pref_hours_per_day, "8");
        // The hours are stored as the string "8", just as the preference holds them.
        assertEquals("8", document(childPath() + "/info", "contract").get(Home.KEY_pref_hours_per_day));

        // Popping the back stack returns to Home's day list before the day is recorded.
        home.getFragmentManager().popBackStack();
        recordDay(8, 18, 0);
        // 8:00 to 18:00 is 10 h, which against 8 expected hours gives +2 h.
        assertEquals("+ 02h00", text(row(0), R.id.recent_day_row_balance));
    }

    @Test
    public void paidLeaveShowsInMonthDetails() {
        startSignedIn("parent@example.com");
        openSettings();
        ((CheckBoxPreference) settings.findPreference(Home.KEY_pref_monthly_paid_leave)).setChecked(true);
        home.getFragmentManager().popBackStack();
        recordDay(8, 18, 0);
        selectTab(R.id.navigation_month);
        // This is the one 10 h month at 2.14, as in PeriodsTest.
        row(0).performClick();

        // a tenth of the 21.40 wage
        assertEquals("2.14€", text(latestAlert().getWindow().getDecorView(), R.id.month_details_paid_leave));
    }

    @Test
    public void contractRoundTripsThroughFirestore() {
        startSignedIn("parent@example.com");
        // The child id is kept so the test can switch back to it later.
        String ownChild = Home.sharedPref.getString(Home.KEY_pref_childId, null);
        openSettings();
        setText(Home.KEY_pref_net_hourly_wage, "3.5");
        ((CheckBoxPreference) settings.findPreference(Home.KEY_pref_monthly_spread_salary)).setChecked(true);

        // After the switch to another child, the contract changes below are written under that
        // child's id and not the first one.
        setText(Home.KEY_pref_childId, "other-child");
        setText(Home.KEY_pref_net_hourly_wage, "4");
        ((CheckBoxPreference) settings.findPreference(Home.KEY_pref_monthly_spread_salary)).setChecked(false);
        // The unchecked box is stored as a Boolean, not as a string.
        assertEquals(Boolean.FALSE, document("children/other-child/info", "contract").get(Home.KEY_pref_monthly_spread_salary));

        // Switching back loads the first child's own contract again: the 3.5 wage and the checked
        // box, not the values of the other child.
        setText(Home.KEY_pref_childId, ownChild);
        assertEquals("3.5", Home.sharedPref.getString(Home.KEY_pref_net_hourly_wage, null));
        assertTrue(Home.sharedPref.getBoolean(Home.KEY_pref_monthly_spread_salary, false));
    }

    @Test
    public void childIdJoinsASharedChild() {
        startSignedIn("parent@example.com");
        recordDay(8, 18, 0);
        Day sharedDay = new Day(new Date(0));
        // This day is written straight into another child's days collection and never goes through
        // this app instance.
        FirebaseFirestore.getInstance().collection("children/shared-child/days").document("1970-01-01").set(sharedDay);
        openSettings();
        setText(Home.KEY_pref_childId, "shared-child");

        // Only the shared child's day is listed; the day recorded above stays with the first
        // child.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(sharedDay.displayLongDateFormat(), text(row(0), R.id.recent_day_row_date));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerPictureAsksForPermissionAndShows() throws Exception {
        startSignedIn("parent@example.com");
        openSettings();
        Preference header = settings.findPreference("pref_header_image");
        header.getOnPreferenceClickListener().onPreferenceClick(header);
        // Clicking the header preference first asks for storage permission; the grant is then
        // delivered by hand, since no dialog answers it.
        assertEquals(Home.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(Home.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(home.getString(R.string.permission_storage_granted), snackbarText());

        File picture = File.createTempFile("header", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView headerImage = (ImageView) home.findViewById(R.id.header_img);
        Object placeholder = headerImage.getDrawable();
        setText("pref_header_image", picture.getPath());
        assertNotSame(placeholder, headerImage.getDrawable());
        // The 8×4 bitmap written above now backs the header image in place of the placeholder.
        assertEquals(8, headerImage.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void remoteChangesReachPreferencesWithoutBeingWrittenBack() {
        startSignedIn("parent@example.com");
        Map<String, Object> contract = new HashMap<>();
        contract.put(Home.KEY_pref_hours_per_day, "7");
        contract.put(Home.KEY_pref_monthly_paid_leave, true);
        FirebaseFirestore.getInstance().collection(childPath() + "/info").document("contract").set(contract);
        Map<String, Object> identity = new HashMap<>();
        identity.put(Home.KEY_pref_first_name, "Zoe");
        FirebaseFirestore.getInstance().collection(childPath() + "/info").document("identity").set(identity);
        idle();

        assertEquals("7", Home.sharedPref.getString(Home.KEY_pref_hours_per_day, null));
        assertTrue(Home.sharedPref.getBoolean(Home.KEY_pref_monthly_paid_leave, false));
        assertEquals("Zoe", title());
        // The contract document still equals exactly the written map, so applying it to the
        // preferences wrote nothing back.
        assertEquals(contract, document(childPath() + "/info", "contract"));
    }
}
