/*
 * Shows the first-run layout. Its start button writes the string "false" under Home's first-time
 * key. It then opens AccountActivity with no extras, so the sign-in form appears, and finishes, so
 * Back does not come back here.
 */
package com.calrizo.nounhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calrizo.nounhours.R;
import com.calrizo.nounhours.helper.PrefsHelper;

/**
 * First-run screen. Its button records that the first run is done and leads on to sign-in.
 */
public class OnBoardingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        findViewById(R.id.onboarding_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved as a string, not a boolean, so it has to be read back as a
                // string setting.
                PrefsHelper.saveSetting(OnBoardingActivity.this, Home.PREF_USER_FIRST_TIME, "false");
                startActivity(new Intent(OnBoardingActivity.this, AccountActivity.class));
                finish();
            }
        });
    }
}
