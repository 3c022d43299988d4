/*
 * Reads and writes string and boolean settings through the shared preferences held in
 * Home.sharedPref, so that field must be set before any call. saveSetting uses apply, which
 * updates memory at once and writes to disk in the background.
 */
package com.calrizo.nounhours.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrizo.nounhours.activity.Home;

public class PrefsHelper {

    private static final String PREFERENCES_FILE = "pref_main";

    public static String readStringSetting(Context context, String keyPref, String valuePref) {
        return Home.sharedPref.getString(keyPref, valuePref);
    }

    public static Boolean readBooleanSetting(Context context, String keyPref, Boolean valuePref) {
        return Home.sharedPref.getBoolean(keyPref, valuePref);
    }

    public static void saveSetting(Context context, String key, String value) {
        SharedPreferences.Editor editor = Home.sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
