/*
 * Inflates the preference screen from R.xml.preferences and gives its view the app background
 * colour. The header-image preference asks for storage read permission if it is not yet granted.
 * It uses Home's request code, so the permission result reaches Home. Its click listener returns
 * false either way.
 */
package com.calrizo.nounhours.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.calrizo.nounhours.R;

/**
 * The preferences Home reads. Home reacts to each change in onSharedPreferenceChanged.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Home reads the header picture from storage, so choosing it asks for the read permission.
        // Home handles the result.
        findPreference("pref_header_image").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The permission is requested only when it is missing; an already granted
                // permission leads to no dialog.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            Home.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                // Returning false leaves the click unconsumed, so the preference's own handling
                // still runs, whether or not permission was asked for.
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view of the preference list takes the app background colour.
        view.setBackgroundResource(R.color.colorBackground);
    }
}
