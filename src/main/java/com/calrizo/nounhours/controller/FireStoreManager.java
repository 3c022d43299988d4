/*
 * Builds every Firestore path from the child id saved in preferences, so getDrivenChildId needs to
 * have saved that id before storeDay writes anything. storeDay writes one day, then reads back the
 * whole days collection and sums it into one week document and one month document for that day.
 * The totals are rebuilt from all stored days each time, not adjusted by the change.
 * getDrivenChildId finds or creates the user's child. For a new child it writes identity and
 * contract documents from preferences or defaults, then saves the id. None of the writes here
 * check their results.
 */
package com.calrizo.nounhours.controller;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.calrizo.nounhours.R;
import com.calrizo.nounhours.activity.Home;
import com.calrizo.nounhours.helper.DateHelper;
import com.calrizo.nounhours.helper.PrefsHelper;
import com.calrizo.nounhours.model.Day;
import com.calrizo.nounhours.model.Month;
import com.calrizo.nounhours.model.Week;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the child's documents to Firestore: days under "children/{childId}/days", the week and
 * month totals worked out from them, and the "identity" and "contract" info documents.
 */
public class FireStoreManager {

    /**
     * Used to read preferences and string resources; no UI is touched.
     */
    private Context context;
    private FirebaseFirestore firestore;

    public FireStoreManager(Context context) {
        this.context = context;
        this.firestore = FirebaseFirestore.getInstance();
    }

    /**
     * One document a date, as Day.equals treats days, then the day's week and month are brought up
     * to date from every stored day.
     */
    public void storeDay(final Day day) {
        final String childPath = "children/" + PrefsHelper.readStringSetting(context, Home.KEY_pref_childId, null);
        CollectionReference days = firestore.collection(childPath + "/days");
        // The document id is the drop-off's local date, for example 2026-03-02 for a drop-off on 2
        // March 2026. A later store for the same date overwrites that document.
        days.document(DateHelper.formatDate(day.getDropoff(), "yyyy-MM-dd")).set(day);

        // The whole collection is read back to rebuild the totals; DaysTest expects them to
        // include the day just written.
        days.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed read leaves the week and month documents as they were.
                if (!task.isSuccessful())
                    return;

                Calendar dayCalendar = Calendar.getInstance();
                dayCalendar.setTime(day.getDropoff());
                int weekYear = dayCalendar.getWeekYear();
                // getWeekYear is paired with WEEK_OF_YEAR so a week that crosses New Year keeps a
                // single id. In DaysTest, 2 March 2026 falls in week 10 of week year 2026.
                int weekNumber = dayCalendar.get(Calendar.WEEK_OF_YEAR);
                int year = dayCalendar.get(Calendar.YEAR);
                // Zero-based, as Calendar counts months; it is shifted by one only in the month
                // id.
                int month = dayCalendar.get(Calendar.MONTH);

                long weekDuration = 0;
                long monthDuration = 0;
                long monthBalance = 0;
                float monthWage = 0;
                float monthCosts = 0;
                Calendar calendar = Calendar.getInstance();
                // Each stored day is tested against the week and the month separately. A week that
                // spans two months therefore sums days from both, while the month sums only its
                // own days.
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Day storedDay = document.toObject(Day.class);
                    calendar.setTime(storedDay.getDropoff());
                    if (calendar.getWeekYear() == weekYear && calendar.get(Calendar.WEEK_OF_YEAR) == weekNumber)
                        weekDuration += storedDay.getDuration();
                    if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month) {
                        monthDuration += storedDay.getDuration();
                        monthBalance += storedDay.getBalance();
                        monthWage += storedDay.getWage();
                        monthCosts += storedDay.getCosts();
                    }
                }

                // The id is weekYear-weekNumber without padding, for example 2026-10.
                firestore.collection(childPath + "/weeks").document(weekYear + "-" + weekNumber)
                        .set(new Week(weekYear, weekNumber, weekDuration));
                // Month numbers count from 1
                firestore.collection(childPath + "/months").document(year + "-" + (month + 1))
                        .set(new Month(year, month + 1, monthDuration, monthBalance, monthWage, monthCosts));
            }
        });
    }

    public void storeChild(String childId) {
        Map<String, Object> identity = new HashMap<>();
        // Only the first name goes into identity, taken from the saved preference or, if there is
        // none, the default string resource.
        putString(identity, Home.KEY_pref_first_name, context.getString(R.string.pref_default_first_name));
        firestore.collection("children/" + childId + "/info").document("identity").set(identity);
    }

    /**
     * The two monthly flags are stored as booleans and every other contract value as a string, as
     * Home's info listener reads them back.
     */
    public void storeContractData(String childId) {
        Map<String, Object> contract = new HashMap<>();
        // The two flags default to false when never set.
        contract.put(Home.KEY_pref_monthly_spread_salary, PrefsHelper.readBooleanSetting(context, Home.KEY_pref_monthly_spread_salary, false));
        contract.put(Home.KEY_pref_monthly_paid_leave, PrefsHelper.readBooleanSetting(context, Home.KEY_pref_monthly_paid_leave, false));
        // These defaults apply when a preference is unset, and DaysTest's figures come from them.
        // For example, 9.5 h at 2.14 gives 20.33, a stay over 9 h costs the full 3.03, and 10
        // hours is the day against which the balance is counted.
        putString(contract, Home.KEY_pref_hours_per_day, "10");
        putString(contract, Home.KEY_pref_days_per_week, "5");
        putString(contract, Home.KEY_pref_weeks_per_year, "47");
        putString(contract, Home.KEY_pref_net_hourly_wage, "2.14");
        putString(contract, Home.KEY_pref_accommodation_cost, "3.03");
        putString(contract, Home.KEY_pref_lunch_cost, "2");
        putString(contract, Home.KEY_pref_snack_cost, "1");
        putString(contract, Home.KEY_pref_min_day_hours, "9");
        firestore.collection("children/" + childId + "/info").document("contract").set(contract);
    }

    private void putString(Map<String, Object> data, String key, String defaultValue) {
        // Stored as a string even for numeric values such as 10 or 2.14, because it is read as a
        // string setting.
        data.put(key, PrefsHelper.readStringSetting(context, key, defaultValue));
    }

    /**
     * Saves the id of the child the user drives as the childId preference, which starts Home's
     * listeners. A user who drives none yet gets a child of their own, under the user's uid.
     */
    public void getDrivenChildId(final FirebaseUser user) {
        // One document per signed-in user, at users/{uid}.
        final DocumentReference userDocument = firestore.collection("users").document(user.getUid());
        userDocument.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // On a failed read nothing is saved, so the child id preference stays unset.
                if (!task.isSuccessful())
                    return;

                // A missing user document or a missing field both give null here, which leads to
                // creating a new child.
                String childId = task.getResult().getString("drivenChildId");
                if (childId == null) {
                    // A new child reuses the user's uid, so its data lives at children/{uid}.
                    childId = user.getUid();
                    Map<String, Object> driver = new HashMap<>();
                    driver.put("drivenChildId", childId);
                    // set replaces the whole user document with this single field.
                    userDocument.set(driver);
                    storeChild(childId);
                    // Both info documents are started before the id is saved, but the saving below
                    // does not wait for those writes to finish.
                    storeContractData(childId);
                }
                // Reached both when an id was found and when one was just created.
                PrefsHelper.saveSetting(context, Home.KEY_pref_childId, childId);
            }
        });
    }
}
