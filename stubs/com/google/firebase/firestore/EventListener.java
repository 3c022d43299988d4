/* Stand-in for Cloud Firestore (see FirebaseFirestore): receives snapshots. */
package com.google.firebase.firestore;

import javax.annotation.Nullable;

public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
