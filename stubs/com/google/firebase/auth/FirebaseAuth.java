/*
 * Stand-in for Firebase Auth, which is not served here: it keeps the signed-in user in memory for
 * the app process (one per Application) and checks no credential. Anonymous sign-in gives an
 * anonymous user; an address gives the same full user each time.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class FirebaseAuth {

    private static final Map<Object, FirebaseAuth> instances = new WeakHashMap<>();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Address to uid of each full account, so that the same address signs in the same user. */
    final Map<String, String> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance() {
        Object app = ActivityThread.currentApplication();
        FirebaseAuth instance = instances.get(app);
        if (instance == null) {
            instance = new FirebaseAuth();
            instances.put(app, instance);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener hears the current state once it is added, and again after each sign-in. */
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(this, UUID.randomUUID().toString(), null));
    }

    /**
     * Ignores the password and makes an account for a new address, unlike Firebase Auth, which
     * fails.
     */
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String uid = accounts.get(email);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            accounts.put(email, uid);
        }
        return signIn(new FirebaseUser(this, uid, email));
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            notify(listener);
        }
        return result(user);
    }

    static Task<AuthResult> result(final FirebaseUser user) {
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private void notify(final AuthStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
