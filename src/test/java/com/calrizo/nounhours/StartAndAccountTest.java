/*
 * Follows the app from a cold start through first run, onboarding and sign-in, then through
 * anonymous use, converting that account and sharing the child id. Activities are built with
 * Robolectric and chained by taking the intent each one started and building the next activity
 * from it. FirebaseAuth and FirebaseFirestore keep users and documents for the whole application,
 * so later steps in a test see what earlier steps stored. idle() after clicks lets posted auth and
 * store callbacks run before the asserts.
 */
package com.calrizo.nounhours;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.calrizo.nounhours.activity.AccountActivity;
import com.calrizo.nounhours.activity.Home;
import com.calrizo.nounhours.activity.OnBoardingActivity;
import com.calrizo.nounhours.controller.RecentWeeksListAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3 and 11: start, first run, sign-in and collaborate. */
public class StartAndAccountTest extends AppTest {

    @Test
    public void startShowsHome() {
        startHome();
        // With no user, the title falls back to "My child" and the day list starts empty.
        assertEquals("My child", ((CollapsingToolbarLayout) home.findViewById(R.id.toolbar_layout)).getTitle());
        assertNotNull(((ImageView) home.findViewById(R.id.header_img)).getDrawable());
        assertEquals(0, list().getAdapter().getItemCount());
        assertTrue(home.findViewById(R.id.droppickbutton).isShown());
        assertEquals(3, ((BottomNavigationView) home.findViewById(R.id.navigation)).getMenu().size());
        assertEquals(3, ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().size());
    }

    @Test
    public void firstRunOpensOnBoardingThenSignIn() {
        // The value is set before Home exists, so the null asserted below shows it was cleared,
        // not just never set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_header_image", "/gone.png").commit();
        startHome();
        // with no user the preferences are reset
        assertNull(Home.sharedPref.getString("pref_header_image", null));
        Intent onBoarding = nextStarted(home, OnBoardingActivity.class);
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class, onBoarding).setup().get();
        activity.findViewById(R.id.onboarding_start).performClick();

        // The first-time flag is stored as the string "false".
        assertEquals("false", Home.sharedPref.getString(Home.PREF_USER_FIRST_TIME, null));
        nextStarted(activity, AccountActivity.class);
        startHome();
        // Once the flag is set, a fresh start launches no activity at all, neither onboarding nor
        // sign-in.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void signInGivesAChildIdAndItsListeners() {
        startHome();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.account_signin).performClick();
        idle();
        // A sign-in with empty fields only shows a toast and leaves no current user.
        assertEquals(account.getString(R.string.error_empty_fields), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        signIn(new Intent(), "parent@example.com");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertFalse(user.isAnonymous());
        // On a first sign-in the child path is built from the user's uid.
        assertEquals("children/" + user.getUid(), childPath());
        tapTimer(8, 0);
        // The one row shows that the day listeners were attached after sign-in.
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void recreatedHomeLeavesTheOldOneOutOfSignIn() {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home old = controller.get();
        // recreate() returns a new Home; the old instance is kept to check that its list got
        // nothing.
        home = controller.recreate().get();
        idle();
        // the first sign-in stores the child id, the second finds it
        signIn(new Intent(), "parent@example.com");
        signIn(new Intent(), "parent@example.com");
        tapTimer(8, 0);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) old.findViewById(R.id.recent_list)).getAdapter().getItemCount());
    }

    /** Collaborate with no user, Cancel in the sign-in dialog: an anonymous user who can record days. */
    private void signInAnonymously() {
        startHome();
        shadowOf(home).clickMenuItem(R.id.action_collaborate);
        // The negative button is Cancel, which leads to an anonymous sign-in.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent anonymous = nextStarted(home, AccountActivity.class);
        assertTrue(anonymous.getBooleanExtra("anonymousLogin", false));
        // Building AccountActivity from that intent signs in anonymously with no clicks.
        Robolectric.buildActivity(AccountActivity.class, anonymous).setup();
        idle();
    }

    @Test
    public void anonymousUserRecordsDaysButGetsTheSignInDialogElsewhere() {
        signInAnonymously();
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        tapTimer(8, 0);
        assertEquals(1, list().getAdapter().getItemCount());

        for (int action : new int[]{R.id.navigation_week, R.id.navigation_month, R.id.action_collaborate}) {
            // Collaborate is a toolbar menu item, while week and month are bottom tabs.
            if (action == R.id.action_collaborate)
                shadowOf(home).clickMenuItem(action);
            else
                selectTab(action);
            assertEquals(home.getString(R.string.dialog_signin_title), text(latestAlert().getWindow().getDecorView(), R.id.alertTitle));
            latestAlert().dismiss();
        }
        // Dismissing the dialogs leaves the recorded day in place.
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void convertingAnonymousAccountKeepsItsDays() {
        signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        tapTimer(8, 0);
        selectTab(R.id.navigation_week);
        // The positive button of the sign-in dialog starts the conversion.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent convert = nextStarted(home, AccountActivity.class);
        assertTrue(convert.getBooleanExtra("convertAnonymous", false));
        signIn(convert, "parent@example.com");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Linking the address keeps the anonymous uid, so the days stored under it remain the
        // user's own.
        assertEquals(uid, user.getUid());
        assertFalse(user.isAnonymous());
        selectTab(R.id.navigation_week);
        assertTrue(list().getAdapter() instanceof RecentWeeksListAdapter);
        // Two rows: the accumulated balance row and the current week.
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void collaborateSharesTheChildId() {
        startSignedIn("parent@example.com");
        shadowOf(home).clickMenuItem(R.id.action_collaborate);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String childId = Home.sharedPref.getString(Home.KEY_pref_childId, null);
        // The shared text ends with a space and then the child id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + childId));
        assertEquals("text/plain", share.getType());
    }
}
