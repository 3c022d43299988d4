/*
 * Signs the user in through Firebase Auth, then closes. With the anonymousLogin extra it signs in
 * anonymously and never inflates a layout. Otherwise the form's button does one of two things:
 * with convertAnonymous set and an anonymous user present, it links an email credential to that
 * user; in every other case it signs in with email and password. Every path ends in the shared
 * onSignedIn listener. On success it may start a child-id lookup through Home's FireStoreManager
 * and then finishes. On failure it shows a toast and keeps the form open for another try.
 */
package com.calrizo.nounhours.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.calrizo.nounhours.R;
import com.calrizo.nounhours.helper.PrefsHelper;

/**
 * Signs the user in. With "anonymousLogin" it signs in anonymously at once; otherwise it shows a
 * sign-in form, which with "convertAnonymous" turns the current anonymous account into a full one.
 */
public class AccountActivity extends AppCompatActivity {

    /**
     * Set in onCreate before any sign-in call; both the anonymous path and the click handler use
     * it.
     */
    private FirebaseAuth auth;

    /**
     * Home asks for a child id only for full accounts, so an anonymous user with none gets one
     * here, so that days can be stored. Then back to Home.
     */
    private OnCompleteListener<AuthResult> onSignedIn = new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
            // Only success finishes the activity, so a failed sign-in leaves the user on the form
            // to retry.
            if (task.isSuccessful()) {
                FirebaseUser user = task.getResult().getUser();
                // A null default means the child id preference was never written, so an anonymous
                // user who already has an id skips the lookup.
                if (user.isAnonymous() && PrefsHelper.readStringSetting(AccountActivity.this, Home.KEY_pref_childId, null) == null)
                    Home.fireStoreManager.getDrivenChildId(user);
                // finish does not wait for getDrivenChildId, which saves the id later in its own
                // Firestore callback.
                finish();
            }
            else
                Toast.makeText(AccountActivity.this, R.string.error_occured, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = FirebaseAuth.getInstance();
        // Extras are null when the activity is started with a plain Intent, as OnBoardingActivity
        // and AppTest.signIn do, hence the null checks below.
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.getBoolean("anonymousLogin")) {
            auth.signInAnonymously().addOnCompleteListener(onSignedIn);
            // Returning before setContentView means the anonymous path never shows the form.
            return;
        }

        setContentView(R.layout.activity_account);
        final boolean convertAnonymous = extras != null && extras.getBoolean("convertAnonymous");
        final EditText emailText = (EditText) findViewById(R.id.account_email);
        final EditText passwordText = (EditText) findViewById(R.id.account_password);

        findViewById(R.id.account_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is trimmed; the password is taken exactly as typed, so leading or
                // trailing spaces in it count.
                String email = emailText.getText().toString().trim();
                String password = passwordText.getText().toString();
                // Empty fields are caught here, before any call to Firebase.
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(AccountActivity.this, R.string.error_empty_fields, Toast.LENGTH_LONG).show();
                    return;
                }

                FirebaseUser user = auth.getCurrentUser();
                // Linking keeps the anonymous user's uid, so data already stored under it stays
                // with the account. If the flag is set but there is no user, or the user is not
                // anonymous, this falls back to a plain email sign-in.
                if (convertAnonymous && user != null && user.isAnonymous())
                    user.linkWithCredential(EmailAuthProvider.getCredential(email, password)).addOnCompleteListener(onSignedIn);
                else
                    auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(onSignedIn);
            }
        });
    }
}
