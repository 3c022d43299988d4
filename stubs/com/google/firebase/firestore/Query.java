/* Stand-in for Cloud Firestore (see FirebaseFirestore): a sorted and limited view of one collection. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves queries from the in-memory store: find sorts one collection by the orderBy fields in turn
 * and cuts it to the limit, and each listener run diffs that result against what it last
 * delivered.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private long limit = Long.MAX_VALUE;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.orderFields.addAll(orderFields);
        query.orderDirections.addAll(orderDirections);
        query.limit = limit;
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // No check here; Firestore rejects a limit that is not positive.
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        // Completes at once, unlike Firestore's asynchronous get.
        return Tasks.forResult(new QuerySnapshot(find(), new ArrayList<DocumentChange>()));
    }

    /**
     * The first snapshot reports every matching document as ADDED; after each write to the
     * collection only what changed is reported, on the main thread, until the listener is removed.
     */
    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        final Runnable dispatch = new Runnable() {
            private Map<String, QueryDocumentSnapshot> delivered;

            @Override
            public void run() {
                if (!firestore.listeners.containsKey(this)) {
                    return;
                }
                List<QueryDocumentSnapshot> documents = find();
                Map<String, QueryDocumentSnapshot> current = new HashMap<>();
                List<DocumentChange> changes = new ArrayList<>();
                boolean first = delivered == null;
                Map<String, QueryDocumentSnapshot> previous = first ? new HashMap<String, QueryDocumentSnapshot>() : delivered;
                for (QueryDocumentSnapshot document : documents) {
                    current.put(document.getId(), document);
                    QueryDocumentSnapshot old = previous.remove(document.getId());
                    if (old == null) {
                        changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                    } else if (!old.getData().equals(document.getData())) {
                        changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
                    }
                }
                for (QueryDocumentSnapshot removed : previous.values()) {
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED, removed));
                }
                delivered = current;
                if (first || !changes.isEmpty()) {
                    listener.onEvent(new QuerySnapshot(documents, changes), null);
                }
            }
        };
        firestore.listeners.put(dispatch, path);
        firestore.mainHandler.post(dispatch);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                firestore.listeners.remove(dispatch);
            }
        };
    }

    private List<QueryDocumentSnapshot> find() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents(path).entrySet()) {
            documents.add(new QueryDocumentSnapshot(entry.getKey(), entry.getValue()));
        }
        Collections.sort(documents, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                for (int i = 0; i < orderFields.size(); i++) {
                    // Documents lacking the field stay in as lowest values, where Firestore leaves
                    // them out; ties keep map order, not Firestore's document-ID order.
                    int result = compareValues(a.getData().get(orderFields.get(i)), b.getData().get(orderFields.get(i)));
                    if (result != 0) {
                        return orderDirections.get(i) == Direction.DESCENDING ? -result : result;
                    }
                }
                return 0;
            }
        });
        return new ArrayList<>(documents.subList(0, (int) Math.min(limit, documents.size())));
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
