/* Stand-in for Firebase Auth (see FirebaseAuth): a signed-in user, anonymous until linked to an address. */
package com.google.firebase.auth;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private String email;

    FirebaseUser(FirebaseAuth auth, String uid, String email) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return email == null;
    }

    /** The user keeps its uid and becomes the full account of the credential's address. */
    public Task<AuthResult> linkWithCredential(@NonNull AuthCredential credential) {
        // This never fails, even when another account holds the address; Firebase fails then.
        email = credential.email;
        auth.accounts.put(email, uid);
        return FirebaseAuth.result(this);
    }
}
