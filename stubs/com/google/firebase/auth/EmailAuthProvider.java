/* Stand-in for Firebase Auth (see FirebaseAuth): makes address credentials. */
package com.google.firebase.auth;

import android.support.annotation.NonNull;

public class EmailAuthProvider {

    public static AuthCredential getCredential(@NonNull String email, @NonNull String password) {
        return new AuthCredential(email);
    }
}
