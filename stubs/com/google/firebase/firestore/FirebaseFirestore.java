/*
 * Stand-in for Cloud Firestore, which is not served here: a small in-memory document store with
 * the members this project calls. Its data lives as long as the app process (one per Application).
 */
package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseFirestore {

    private static final Map<Object, FirebaseFirestore> instances = new WeakHashMap<>();

    /** Collection path to document id to document data. */
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    /** Snapshot listeners still registered, with the collection path each one watches. */
    final Map<Runnable, String> listeners = new LinkedHashMap<>();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        Object app = ActivityThread.currentApplication();
        FirebaseFirestore instance = instances.get(app);
        if (instance == null) {
            instance = new FirebaseFirestore();
            instances.put(app, instance);
        }
        return instance;
    }

    /**
     * Ignored in this stub, while Firestore applies the settings.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    Map<String, Map<String, Object>> documents(String collectionPath) {
        Map<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            collections.put(collectionPath, documents);
        }
        return documents;
    }

    /** Stores the document, then lets each listener of its collection see the change on the main thread. */
    void write(String collectionPath, String id, Map<String, Object> data) {
        documents(collectionPath).put(id, data);
        for (Map.Entry<Runnable, String> listener : new ArrayList<>(listeners.entrySet())) {
            if (listener.getValue().equals(collectionPath)) {
                mainHandler.post(listener.getKey());
            }
        }
    }

    /** A map is stored as it is; any other object through its public getters, as Firestore maps beans. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object object) {
        if (object instanceof Map) {
            return new HashMap<>((Map<String, Object>) object);
        }
        Map<String, Object> data = new HashMap<>();
        for (Method method : object.getClass().getMethods()) {
            String name = method.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length > 0
                    || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                continue;
            }
            try {
                // Annotations such as @Exclude are not read here, unlike Firestore, so every
                // public getter is stored.
                data.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), method.invoke(object));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not serialize " + name, e);
            }
        }
        return data;
    }
}
