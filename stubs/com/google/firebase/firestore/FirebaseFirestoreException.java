/* Stand-in for Cloud Firestore (see FirebaseFirestore): the in-memory store never fails, so none is thrown. */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
