/* Stand-in for Firebase Auth (see FirebaseAuth): an address and password, never checked. */
package com.google.firebase.auth;

public class AuthCredential {

    final String email;

    AuthCredential(String email) {
        this.email = email;
    }
}
