/*
 * Stand-in for Cloud Firestore's settings (see FirebaseFirestore): the in-memory store has nothing
 * to configure.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {

    public static class Builder {

        /**
         * The value is ignored in this stub, unlike Firestore, which keeps it.
         */
        public Builder setTimestampsInSnapshotsEnabled(boolean value) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
