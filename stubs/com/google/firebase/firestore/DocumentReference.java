/* Stand-in for Cloud Firestore (see FirebaseFirestore): one document of the in-memory store. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    /**
     * Both tasks come back already complete here, unlike Firestore, where set and get finish
     * later.
     */
    public Task<Void> set(Object data) {
        firestore.write(collectionPath, id, FirebaseFirestore.toData(data));
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, firestore.documents(collectionPath).get(id)));
    }
}
