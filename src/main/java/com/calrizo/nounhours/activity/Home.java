/*
 * Main screen for tracking a child's care hours. It lists recent days, weeks and months from
 * Firestore, records drop-off and pickup times, and keeps contract settings in step between
 * Firestore and SharedPreferences. onCreate builds the views and adapters and registers the
 * preference and auth listeners. Auth changes either reset local state or read the child id and
 * call initFirebaseListeners. That method attaches a live days query, which drives recentDaysList
 * and lastDay, and an info listener, which copies remote fields into preferences. The timer button
 * opens a TimePickerDialog, and onTimeSet either starts a new Day or completes lastDay through the
 * pickup dialog.
 */
package com.calrizo.nounhours.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.calrizo.nounhours.R;
import com.calrizo.nounhours.controller.FireStoreManager;
import com.calrizo.nounhours.controller.RecentDaysListAdapter;
import com.calrizo.nounhours.controller.RecentMonthsListAdapter;
import com.calrizo.nounhours.controller.RecentWeeksListAdapter;
import com.calrizo.nounhours.helper.DateHelper;
import com.calrizo.nounhours.helper.PrefsHelper;
import com.calrizo.nounhours.model.Day;
import com.calrizo.nounhours.model.Month;
import com.calrizo.nounhours.model.Week;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Serves as its own listener for time picks, preference edits, day and month row clicks and auth
 * changes, so each of these callbacks below is reached through this one instance.
 */
public class Home extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, SharedPreferences.OnSharedPreferenceChangeListener,
        RecentDaysListAdapter.OnDayClick,RecentMonthsListAdapter.OnItemClicked,FirebaseAuth.AuthStateListener {

    /**
     * These keys are both preference keys and Firestore field names: the info listener writes each
     * remote field under its own name, so a key here must match the stored field for its value to
     * reach the matching case in onSharedPreferenceChanged.
     */
    public static final String KEY_pref_childId="pref_childId";
    public static final String KEY_pref_first_name="pref_first_name";
    public static final String KEY_pref_hours_per_day="pref_hours_per_day";
    public static final String KEY_pref_days_per_week="pref_days_per_week";
    public static final String KEY_pref_weeks_per_year="pref_weeks_per_year";
    public static final String KEY_pref_monthly_spread_salary="pref_monthly_spread_salary";
    public static final String KEY_pref_monthly_paid_leave="pref_monthly_paid_leave";
    public static final String KEY_pref_net_hourly_wage="pref_net_hourly_wage";
    public static final String KEY_pref_accommodation_cost="pref_accommodation_cost";
    public static final String KEY_pref_lunch_cost="pref_lunch_cost";
    public static final String KEY_pref_snack_cost="pref_snack_cost";
    public static final String KEY_pref_min_day_hours="pref_min_day_hours";
    /**
     * Stored as a string and parsed with Boolean.valueOf, so only the text "true" (any case)
     * counts as a first run.
     */
    public static final String PREF_USER_FIRST_TIME="user_first_time";
    public static final int INTENT_ACCOUNT_ACTIVITY = 444;


    /**
     * Static, so it is reachable without a Home reference; it is replaced each time onCreate runs.
     */
    public static FireStoreManager fireStoreManager;
    public static BottomNavigationView navigation;
    /**
     * Request code that onRequestPermissionsResult matches to pick its storage-permission branch.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE =1000;

    /**
     * Set while the info listener writes remote values into preferences, so
     * onSharedPreferenceChanged skips pushing those same values back to Firestore.
     */
    private boolean ignoreLocalPreferenceChange;
    private static final String TAG = "NOUNHOURS";

    /**
     * Static handle to the default preferences, assigned in onCreate; this activity is registered
     * on it as a change listener until onDestroy.
     */
    public static SharedPreferences sharedPref;
    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    private FirebaseUser user;


    private FloatingActionButton timerButton;
    private CollapsingToolbarLayout toolbarLayout;
    private TextView headerText;
    private ImageView header_img;


    private RecyclerView recentListView;
    private RecentDaysListAdapter recentDaysListAdapter;
    private RecentWeeksListAdapter recentWeeksListAdapter;
    private RecentMonthsListAdapter recentMonthsListAdapter;
    /**
     * Rows from the days adapter index into this list by position (onDayItemClick), and the
     * snapshot listener mutates it directly before notifyDataSetChanged, so both must describe the
     * same order.
     */
    private List<Day> recentDaysList = new ArrayList<>();
    /**
     * Cleared directly in updateWeeksList while rows are added through the adapter.
     */
    private List<Week> recentWeeksList = new ArrayList<>();
    /**
     * Cleared directly in updateMonthsList, filled through the adapter, and read by position in
     * onMonthItemClick.
     */
    private List<Month> recentMonthsList = new ArrayList<>();

    private ProgressBar progressBar;
    private NestedScrollView scrollView;

    private String childId;
    /**
     * Newest known day, used to decide whether the timer starts a day or records a pickup; null
     * when the child has no days loaded.
     */
    private Day lastDay=null;

    /**
     * Captured when the timer button is tapped; onTimeSet keeps its date and overwrites only the
     * time, and the pickup dialog reads it as the pickup moment.
     */
    private Calendar now;
    private int timerHour;
    private int timerMinute;


    /**
     * Both registrations are removed before new ones are made, on sign-out and in onDestroy, so at
     * most one pair is live.
     */
    private ListenerRegistration firestoreDaysListener;
    private ListenerRegistration infoDataListener;



    /**
     * Returning true marks the tapped item as selected; returning false leaves the selection
     * unchanged, which happens when nobody is signed in or the id is not one of the three tabs.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Case user not connected
            if(user==null){
                startActivity(new Intent(getApplicationContext(), AccountActivity.class));
            }
            else {
                switch (item.getItemId()) {
                    case R.id.navigation_recent:

                        // No reload here: the days list is kept current by the snapshot listener.
                        recentListView.setAdapter(recentDaysListAdapter);
                        return true;
                    case R.id.navigation_week:
                        // Case user anonymous
                        if(user.isAnonymous()) {
                            // Anonymous users get the sign-in prompt instead of week data, but
                            // true is still returned, so the tab shows as selected while the list
                            // keeps its previous adapter.
                            showSignInDialog();
                        }
                        else{
                            // Weeks are fetched again on every selection, since they come from a
                            // one-time query rather than a live listener.
                            updateWeeksList();
                            recentListView.setAdapter(recentWeeksListAdapter);
                        }
                        return true;

                    case R.id.navigation_month:
                        // Case user anonymous
                        if(user.isAnonymous()) {
                            showSignInDialog();
                        }
                        else{
                            // Same one-time fetch as the weeks tab, repeated on each selection.
                            updateMonthsList();
                            recentListView.setAdapter(recentMonthsListAdapter);
                        }
                        return true;
                }
            }
            return false;
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        //Initialize Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered early so remote info writes and settings edits reach
        // onSharedPreferenceChanged from the start.
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        ignoreLocalPreferenceChange=false;

        // Bottom Navigation

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        scrollView = (NestedScrollView) findViewById(R.id.home_scrollview);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // Falls back to the default name string when no first name is stored.
        toolbarLayout.setTitle(sharedPref.getString(KEY_pref_first_name,getResources().getString(R.string.pref_default_first_name)));
        header_img = (ImageView) findViewById(R.id.header_img);

        // Load user provided header Image
        String headerImagePath = sharedPref.getString("pref_header_image","");
        // An empty path means no custom header, so the layout's own image stays in place.
        if(!headerImagePath.equals("")){
            Uri uri = Uri.fromFile(new File(headerImagePath));
            header_img.setImageURI(uri);
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        timerButton = (FloatingActionButton) findViewById(R.id.droppickbutton);
        headerText = (TextView) findViewById(R.id.recent_list_header_text);
        progressBar= (ProgressBar) findViewById(R.id.home_progressBar);


        //Initialize Firebase
        fireStoreManager=new FireStoreManager(this);
        firestore = FirebaseFirestore.getInstance();
        // Settings are applied before any query is built on this instance, as Firestore requires.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setTimestampsInSnapshotsEnabled(true)
                .build();
        firestore.setFirestoreSettings(settings);
        auth = FirebaseAuth.getInstance();
        // Firebase calls an auth listener once right after registration with the current state, so
        // onAuthStateChanged runs soon after startup and starts data loading.
        auth.addAuthStateListener(this);


        now=Calendar.getInstance();

        // init Recycler View
        recentListView = (RecyclerView) findViewById(R.id.recent_list);

        // Set the RecyclerView LayoutManager
        recentListView.setLayoutManager(new LinearLayoutManager(this));
        // Lets the outer NestedScrollView do the scrolling instead of the RecyclerView.
        recentListView.setNestedScrollingEnabled(false);

        // initialize View Adapters
        recentDaysListAdapter = new RecentDaysListAdapter(this,recentDaysList);
        // The days list is the first one shown, matching the recent tab.
        recentListView.setAdapter(recentDaysListAdapter);
        recentDaysListAdapter.setOnDayClick(this);

        // initialize View Adapters
        recentWeeksListAdapter = new RecentWeeksListAdapter(this,recentWeeksList);

        // initialize View Adapters
        recentMonthsListAdapter = new RecentMonthsListAdapter(this,recentMonthsList);
        // Only the days and months adapters get click handlers; week rows have none.
        recentMonthsListAdapter.setOnItemClicked(this);


        // Initialize listener for Bottom Navigation callbacks
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


        // Set TimerButtonListener
        timerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();

                // With no user, the tap opens AccountActivity with anonymousLogin set to false
                // instead of recording time.
                if (user==null){
                    bundle.putBoolean("anonymousLogin",false);
                    Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                else {
                    // case no day is pending
                    if(lastDay==null || !DateHelper.isToday(lastDay)|| !lastDay.isDayComplete()) {

                        // The picker is seeded with the current time in 24-hour form, and now
                        // keeps today's date for onTimeSet.
                        now = Calendar.getInstance();
                        timerHour = now.get(Calendar.HOUR_OF_DAY);
                        timerMinute = now.get(Calendar.MINUTE);

                        // Launch TimePicker
                        new TimePickerDialog(Home.this, Home.this, timerHour, timerMinute, true).show();
                        // Switches back to the recent tab so the recorded day is visible.
                        navigation.setSelectedItemId(R.id.navigation_recent);


                    }
                    // Send SnackBar message
                    else
                            showSnackBar(getString(R.string.msg_day_recorded),Snackbar.LENGTH_LONG);
                    }
                }
        });



    }


    // Refresh current user
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so returning from AccountActivity sees the new sign-in state.
        user = FirebaseAuth.getInstance().getCurrentUser();
    }

    // Remove firestoreListener, auth and preference listeners
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering auth, preferences and both snapshot listeners keeps callbacks from
        // reaching this destroyed activity.
        auth.removeAuthStateListener(this);
        sharedPref.unregisterOnSharedPreferenceChangeListener(this);
        if(firestoreDaysListener!=null)
            firestoreDaysListener.remove();
        if(infoDataListener!=null)
            infoDataListener.remove();
    }

    // Trigger at authentication state changed
    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

        // A null user means signed out: local data and preferences are reset to defaults.
        user = auth.getCurrentUser();
        if (user == null) {
            // Empty Days list
            recentDaysListAdapter.empty();

            // Reset SharedPreferences
            SharedPreferences.Editor editor = sharedPref.edit();
            // Clearing the child id raises onSharedPreferenceChanged for that key, and with a null
            // id no new listeners are attached.
            editor.putString(KEY_pref_childId, null);
            editor.putString(KEY_pref_first_name, getString(R.string.pref_default_first_name));
            editor.putString("pref_header_image", null);
            // The minimum day length goes back to its default of 9.
            editor.putString(KEY_pref_min_day_hours, "9");
            editor.apply();

            // Reset Header
            header_img.setImageResource(R.drawable.bebe);


            // Remove Firestore List Listener
            if(firestoreDaysListener!=null)
                firestoreDaysListener.remove();
            if(infoDataListener!=null)
                infoDataListener.remove();


            // Onboarding opens only while the first-time flag still reads true; a missing flag
            // defaults to "true".
            if(Boolean.valueOf(PrefsHelper.readStringSetting(this,PREF_USER_FIRST_TIME,"true")))
                startActivity(new Intent(this, OnBoardingActivity.class));
        }
        else{

            // Read Local childId
            childId = PrefsHelper.readStringSetting(this,KEY_pref_childId,null);

            // Remote data from Firestore
            if(childId!=null){
                // Live listeners for days and contract info of this child start here.
                initFirebaseListeners(childId);
            }

            // Get drivenChild ID from Firestore
            else if(!user.isAnonymous()){
                // A signed-in, non-anonymous user with no local id asks the manager for it. An
                // anonymous user without an id gets no data loaded.
                fireStoreManager.getDrivenChildId(user);
            }
        }
    }







    // init Firestore data listeners
    private  void initFirebaseListeners(String childId){

        // Listeners of an earlier child id stop, and its days leave the list.
        if(firestoreDaysListener!=null)
            firestoreDaysListener.remove();
        if(infoDataListener!=null)
            infoDataListener.remove();
        recentDaysListAdapter.empty();

        // get Recent days
        firestoreDaysListener = firestore.collection("children/"+childId+"/days").orderBy("dropoff",Query.Direction.DESCENDING).limit(31L)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {

                        // On a listener error the event is dropped, leaving the list and lastDay
                        // as they were.
                        if (e != null) {
                            return;
                        }


                        // Show progress bar
                        showProgressBar();

                        // The first snapshot reports every matching document as ADDED; later ones
                        // carry only the changes, including days that fall out of the 31-item
                        // window as REMOVED.
                        for (DocumentChange change : snapshots.getDocumentChanges()) {
                            Day day = change.getDocument().toObject(Day.class);

                            switch (change.getType()) {
                                case ADDED:
                                    recentDaysList.add(day);
                                    break;
                                case MODIFIED:
                                    // Modified days go through the adapter's updateDay rather than
                                    // this list.
                                    recentDaysListAdapter.updateDay(day);

                                    break;
                                case REMOVED:
                                    // Removal depends on Day equality matching the deserialized
                                    // copy against the one in the list.
                                    recentDaysList.remove(day);
                                    break;
                            }
                        }

                        // Day's natural ordering decides the order, and index 0 after sorting
                        // becomes lastDay, so that ordering also decides which day the timer acts
                        // on.
                        Collections.sort(recentDaysList);

                        // update Recent Days ListAdapter
                        recentDaysListAdapter.notifyDataSetChanged();

                        if(recentDaysList.size()>0) {
                            // A fresh snapshot replaces any locally created lastDay with the
                            // version held in Firestore.
                            lastDay = recentDaysList.get(0);

                            // Update Timer FAB icon
                            if(lastDay!=null){
                                // A complete day shows play, meaning the next tap starts a day; a
                                // pending one shows stop, meaning the next tap records the pickup.
                                if(lastDay.isDayComplete())
                                    timerButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                                else
                                    timerButton.setImageResource(R.drawable.ic_stop_white_24dp);
                            }
                        }
                        else
                            lastDay = null;



                        // Hide progress bar
                        hideProgressBar();


                    }
                });



        // Get Contract Data
        infoDataListener = firestore.collection("children/"+childId+"/info")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    // Copies the identity and contract documents into preferences with one editor,
                    // committed once after all changes.
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {


                        // A null snapshot after an error, or a null field value, throws here; the
                        // catch resets the suppression flag and logs the message.
                        try {

                            SharedPreferences.Editor editor = sharedPref.edit();

                            for (DocumentChange dc : snapshots.getDocumentChanges()) {

                                // Set Flag to avoid launching Firestore update on SharedPreference edit
                                ignoreLocalPreferenceChange=true;

                                // Only documents named identity or contract are copied; any other
                                // document id in the collection is skipped.
                                switch (dc.getDocument().getId()) {

                                    // Get Info data
                                    case "identity":
                                        // Every identity field is stored as text, so a numeric 9
                                        // becomes "9".
                                        for (Map.Entry entry : dc.getDocument().getData().entrySet())
                                            editor.putString((String) entry.getKey(), entry.getValue().toString());
                                        break;

                                    // Get Contract data
                                    case "contract":

                                        for (Map.Entry entry : dc.getDocument().getData().entrySet()) {
                                                // These two keys are stored as booleans because they
                                                // are read with getBoolean, as in onMonthItemClick.
                                                // Every other contract field becomes a string, so a
                                                // wage of 10.5 is stored as "10.5".
                                                if(((String) entry.getKey()).equals(KEY_pref_monthly_paid_leave) ||
                                                        ((String) entry.getKey()).equals(KEY_pref_monthly_spread_salary))
                                                    editor.putBoolean((String) entry.getKey(), (Boolean) entry.getValue());
                                                else
                                                    editor.putString((String) entry.getKey(), entry.getValue().toString());


                                        }

                                        break;

                                }

                            }
                            // A single apply() raises one change callback for each key that
                            // changed.
                            editor.apply();
                            ignoreLocalPreferenceChange=false;



                        }
                        catch (NullPointerException exception){
                            ignoreLocalPreferenceChange=false;
                            Log.i(TAG, "Null Pointer Exception : "+exception.getMessage());
                        }
                    }
                });

    }







    // Handle the time selected for Day Dropoff or Pickup
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // Kept in fields as well as applied to now, which is then used as either the drop-off or
        // the pickup time.
        timerHour  = hourOfDay;
        timerMinute = minute;
        // Keeps the date of the earlier tap, on the whole minute. For example, a 17:30 pick on
        // the 12th becomes 17:30:00 on the 12th.
        now.set(Calendar.HOUR_OF_DAY, timerHour);
        now.set(Calendar.MINUTE, timerMinute);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);


        // case complete the current day
        if(lastDay!=null && !lastDay.isDayComplete()){
            showPickupInfoDialog();
        }
        // case start the day
        else {
            // Otherwise a new day starts at now; it is set locally so the next tap sees it as
            // pending before Firestore echoes it back.
            lastDay=new Day(now.getTime());
            fireStoreManager.storeDay(lastDay);
            timerButton.setImageResource(R.drawable.ic_stop_white_24dp);
        }


    }






    // Initialize Toolbar Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_new_day:
                // Added over the whole content view rather than replacing the home layout.
                NewDayFragment newDayFragment = new NewDayFragment();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(android.R.id.content, newDayFragment).commit();

                break;
            case R.id.action_collaborate:

                // case no user or user anonymous
                if(user==null || user.isAnonymous()) {
                    showSignInDialog();
                }
                else{
                    // Share childID using Intent
                    String shareText = getString(R.string.share_id_text)+ " "+childId;
                    // The id is shared as plain text through any app that accepts ACTION_SEND.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }

                break;


            case R.id.action_settings:

                // Start SettingsFragment
                getFragmentManager().beginTransaction().replace(R.id.home_layout, new SettingsFragment()).addToBackStack(null).commit();

                break;

        }

        // Returns true for every item, handled or not.
        return true;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        // Each case reacts to one key, whether the edit came from the settings screen or from the
        // info listener.
        switch (key){

            // Case childId changed
            case KEY_pref_childId:

                // Re-read so a new id, for example one fetched for a signed-in user, reattaches
                // both listeners to the new child; a null id leaves the current listeners alone.
                childId = PrefsHelper.readStringSetting(this,KEY_pref_childId,null);

                if(childId!=null){
                    initFirebaseListeners(childId);
                }
                break;



            // Case User first Name changed
            case KEY_pref_first_name:

                toolbarLayout.setTitle(sharedPref.getString(key,getResources().getString(R.string.pref_default_first_name)));

                // Update Firestore Data
                if(!ignoreLocalPreferenceChange) {
                    if (childId != null)
                        fireStoreManager.storeChild(childId);
                }
                break;


            // Case Header Image Path changed
            case "pref_header_image":

                // Load user provided header Image
                String headerImagePath = sharedPref.getString("pref_header_image","");
                // Unlike onCreate, there is no empty-path check before loading.
                Uri uri = Uri.fromFile(new File(headerImagePath));
                header_img.setImageURI(uri);
                break;

            // Contract Data changed
            case KEY_pref_hours_per_day:
            case KEY_pref_days_per_week:
            case KEY_pref_weeks_per_year:
            case KEY_pref_monthly_spread_salary:
            case KEY_pref_monthly_paid_leave:
            case KEY_pref_accommodation_cost:
            case KEY_pref_lunch_cost:
            case KEY_pref_snack_cost:
            case KEY_pref_net_hourly_wage:
            case KEY_pref_min_day_hours:

                // Update Firestore Data
                if(!ignoreLocalPreferenceChange) {
                    if (childId != null)
                        fireStoreManager.storeContractData(childId);
                }
                break;
        }
    }




    // Case user touch a day in the RecyclerList
    @Override
    public void onDayItemClick(final int position) {

        // The position comes from the days adapter and indexes the same list the snapshot listener
        // keeps sorted.
        final Day day = recentDaysList.get(position);


        // Case day is complete
        if(day.isDayComplete()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);

            // Set Display Day Date  as dialog Title
            builder.setTitle(DateHelper.formatDate(day.getDropoff(),"EEEE dd MMMM"))
                    .setNegativeButton(R.string.edit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // start EditDayFragment
                            EditDayFragment editDayFragment = new EditDayFragment();
                            // The fragment receives the day object and its list position.
                            editDayFragment.setCurrentDay(day);
                            Bundle args = new Bundle();
                            args.putInt(EditDayFragment.KEY_Position, position);
                            editDayFragment.setArguments(args);

                            Home.this.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .add(android.R.id.content, editDayFragment).commit();

                        }
                    })
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User closed the dialog
                            dialog.dismiss();

                        }
                    });

            // LayoutInflater
            LayoutInflater inflater = getLayoutInflater();
            View dialog_day_details = inflater.inflate(R.layout.dialog_day_details, null);
            builder.setView(dialog_day_details);

            TextView dropoffText = (TextView) dialog_day_details.findViewById(R.id.day_details_dropoff);
            // Drop-off and pickup are shown as 24-hour hours and minutes.
            dropoffText.setText(DateHelper.formatDate(day.getDropoff(), "HH:mm"));

            TextView pickupText = (TextView) dialog_day_details.findViewById(R.id.day_details_pickup);
            pickupText.setText(DateHelper.formatDate(day.getPickup(), "HH:mm"));

            TextView durationText = (TextView) dialog_day_details.findViewById(R.id.day_details_duration);
            durationText.setText(DateHelper.millisecondsToHHMM(day.getDuration()));

            ImageView lunchButton = (ImageView) dialog_day_details.findViewById(R.id.day_details_lunch);
            // The check icon is set only when true; otherwise the layout's default image stays.
            if (day.getLunch())
                lunchButton.setImageResource(R.drawable.ic_check_black_24dp);

            ImageView snackButton = (ImageView) dialog_day_details.findViewById(R.id.day_details_snack);
            if (day.getSnack())
                snackButton.setImageResource(R.drawable.ic_check_black_24dp);

            TextView costsText = (TextView) dialog_day_details.findViewById(R.id.day_details_costs);
            // Costs and wage are shown with a euro sign appended to the Day's own formatting.
            costsText.setText(day.displayCosts() + "€");


            TextView wageText = (TextView) dialog_day_details.findViewById(R.id.day_details_wage);
            wageText.setText(day.displayWage() + "€");

            TextView notesText = (TextView) dialog_day_details.findViewById(R.id.day_details_notes);
            notesText.setText(day.getNote());

            builder.show();
        }
        else{
            showSnackBar(getString(R.string.error_day_details_pending),Snackbar.LENGTH_LONG);

        }
    }





    // Case user touch a month in the RecyclerList
    @Override
    public void onMonthItemClick(final int position) {

        // The position indexes recentMonthsList, the list the months adapter was built on.
        final Month month = recentMonthsList.get(position);


        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);

        // Set Display Month Name as dialog Title
        builder.setTitle(month.displayMonthName());

        // LayoutInflater
        LayoutInflater inflater = getLayoutInflater();
        View dialog_month_details = inflater.inflate(R.layout.dialog_month_details, null);
        builder.setView(dialog_month_details);

        TextView durationText = (TextView) dialog_month_details.findViewById(R.id.month_details_duration);
        // Total duration appears twice: as hours and minutes, then in brackets as the converted
        // hours value.
        durationText.setText(DateHelper.millisecondsToHHMM(month.getTotalDuration()) + " (" + DateHelper.millisecondsToHours(month.getTotalDuration()) + ")");

        TextView wageText = (TextView) dialog_month_details.findViewById(R.id.month_details_wage);
        wageText.setText(month.displayWage() + "€");


        TableRow paidleaveRow = (TableRow) findViewById(R.id.month_details_paid_leave_row);
        TextView paidLeaveText = (TextView) dialog_month_details.findViewById(R.id.month_details_paid_leave);
        // The paid-leave amount is filled in only when the monthly paid leave preference is on;
        // otherwise the text keeps its layout default.
        if(sharedPref.getBoolean(KEY_pref_monthly_paid_leave,false))
            paidLeaveText.setText(month.displayPaidLeave() + "€");

        TextView totalCostsText = (TextView) dialog_month_details.findViewById(R.id.month_details_total_costs);
        totalCostsText.setText(month.displayCosts() + "€");

        TextView netPayableText = (TextView) dialog_month_details.findViewById(R.id.month_details_net_payable);
        netPayableText.setText(month.displayNetPayable() + "€");

        builder.show();

    }









    // Update weekList from Firestore
    private void updateWeeksList(){

        // Show progress bar
        showProgressBar();

        // Empty Recent Weeks list
        recentWeeksList.clear();

        // get all weeks
        firestore.collection("children/"+childId+"/weeks").orderBy("year",Query.Direction.ASCENDING).orderBy("weekNumber",Query.Direction.ASCENDING).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    // Weeks arrive oldest first, ordered by year and then week number, and feed
                    // both the list and a running balance.
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {


                        // On failure the list stays cleared and a snackbar reports the error.
                        if (task.isSuccessful()) {

                            // Sum of the balances of every week except the current one.
                            long balance = 0;
                            Calendar calendar = Calendar.getInstance();
                            // Compared by week number and week year, as the weeks are stored.
                            int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
                            // Each week is deserialized and appended in query order.
                            for (QueryDocumentSnapshot document : task.getResult()) {

                                Week week =  document.toObject(Week.class);
                                recentWeeksListAdapter.add(week);

                                // if week is not current week, add balance
                                if(week.getWeekNumber()!=currentWeek || week.getYear()!=calendar.getWeekYear()){
                                    // Only finished weeks count. For example, past balances of
                                    // 3600000 and -1800000 with a current week of 900000 give
                                    // 1800000. Pairing WEEK_OF_YEAR with getWeekYear makes a
                                    // late-December day that falls in week 1 match the following
                                    // year's week 1.
                                    balance += week.getBalance();
                                }
                            }

                                // After the loop an empty Week is appended as the last item, and
                                // the summed balance is handed to the adapter.
                                recentWeeksListAdapter.add(new Week());
                                recentWeeksListAdapter.setBalance(balance);
                        }
                        else
                            showSnackBar(getString(R.string.error_occured),Snackbar.LENGTH_LONG);

                        // Hide progress bar
                        hideProgressBar();
                    }
                });
    }








    // Update monthList from Firestore
    private void updateMonthsList(){

        // Show progress bar
        showProgressBar();

        // Empty Recent Months list
        recentMonthsList.clear();

        // get all months
        firestore.collection("children/"+childId+"/months").orderBy("year",Query.Direction.ASCENDING).orderBy("monthNumber",Query.Direction.ASCENDING).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    // Months arrive ordered by year and then month number, so the list runs oldest
                    // first.
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {


                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Each month is added through the adapter, which rebuilds the list
                                // cleared above.
                                recentMonthsListAdapter.add(document.toObject(Month.class));
                            }




                        }
                        else
                            showSnackBar(getString(R.string.error_occured),Snackbar.LENGTH_LONG);

                        // Hide progress bar
                        hideProgressBar();
                    }
                });
    }

















    // Display sign in Dialog
    private void showSignInDialog(){

        // Shown to anonymous or signed-out users when they reach an account-only feature.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.dialog_signin_title);
        builder.setMessage(R.string.welcome_signin);
        builder.setPositiveButton(R.string.common_signin_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // start SignIn Activity
                Bundle bundle = new Bundle();
                // The sign-in button opens AccountActivity with convertAnonymous set to true.
                bundle.putBoolean("convertAnonymous",true);
                Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // start AccountActivity
                if (user==null){
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("anonymousLogin",true);
                    Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }



            }
        });

        // Dismissing with Back or a tap outside acts like the cancel button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                // User cancelled the dialog
                // start AccountActivity
                if (user==null){
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("anonymousLogin",true);
                    Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        builder.show();
    }

















    // Display a dialog to enter Pickup information
    private void showPickupInfoDialog() {
        // Titled with the pending day's drop-off date.
        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);

        builder.setTitle(DateHelper.formatDate(lastDay.getDropoff(), "EEEE dd MMMM"));




        // LayoutInflater
        LayoutInflater inflater = getLayoutInflater();
        final View pickup_info_dialog = inflater.inflate(R.layout.dialog_pickup_info, null);
        builder.setView(pickup_info_dialog);

        // The values are read only when OK is pressed; Cancel stores nothing, so the day stays
        // pending and the button keeps its stop icon.
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The pickup time is now, as set in onTimeSet, while the drop-off stays unchanged.
                EditText notesText = (EditText) pickup_info_dialog.findViewById(R.id.pickup_notes);
                CheckBox lunchCheckbox = (CheckBox) pickup_info_dialog.findViewById(R.id.pickup_lunch);
                CheckBox snackCheckbox = (CheckBox) pickup_info_dialog.findViewById(R.id.pickup_snack);

                // Add Pickup date to timerDay and calculate duration
                lastDay.updateDay(lastDay.getDropoff(), now.getTime(), notesText.getText().toString(), lunchCheckbox.isChecked(), snackCheckbox.isChecked());

                // Update day record
                fireStoreManager.storeDay(lastDay);
                // After the pickup is saved the button returns to play, ready to start the next
                // day.
                timerButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });


        builder.show();
    }















    // Show ProgressBar
    private void showProgressBar(){

        // The days listener and the week and month queries all share this one bar, so whichever
        // finishes first hides it.
        progressBar.setVisibility(View.VISIBLE);
    }


    // Hide ProgressBar
    private void hideProgressBar(){

        // INVISIBLE rather than GONE, so the layout keeps the bar's space and does not shift.
        progressBar.setVisibility(View.INVISIBLE);
    }



    // Display a warning SnackBar according to parameters
    public void showSnackBar(String text,int displayLength){

        // Anchored to the home layout, so the message appears over this screen.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.home_layout), text, displayLength);
        snackbar.show();
    }





    /**
     * Only the storage request code is handled; a denial, or an empty result from a cancelled
     * request, shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                   showSnackBar(getString(R.string.permission_storage_granted),Snackbar.LENGTH_LONG);
                }
                return;
            }
        }
    }

}
