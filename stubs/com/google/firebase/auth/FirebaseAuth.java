// Plain stand-in for Firebase Auth for this app: local in-memory accounts; not the real SDK.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwordsByEmail = new HashMap<>();
    private final Map<String, FirebaseUser> usersByCredential = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        synchronized (this) {
            if (currentUser == null) return;
            currentUser = null;
        }
        notifyListeners();
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        deliver(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    @NonNull
    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String key = emailKey(email);
        FirebaseUser user;
        synchronized (this) {
            // Any non-empty password and any email text pass here; Firebase Auth rejects passwords
            // shorter than six characters and badly formed addresses.
            if (key == null || password == null || password.isEmpty())
                return fail("An email address and a password are required.");
            if (usersByEmail.containsKey(key))
                return fail("The email address is already in use by another account.");
            user = new FirebaseUser(newUid(), email.trim(), null);
            usersByEmail.put(key, user);
            passwordsByEmail.put(key, password);
        }
        return signIn(user);
    }

    @NonNull
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String key = emailKey(email);
        FirebaseUser user;
        synchronized (this) {
            if (key == null || password == null || password.isEmpty())
                return fail("An email address and a password are required.");
            user = usersByEmail.get(key);
            if (user == null) return fail("There is no account for this email address.");
            if (!password.equals(passwordsByEmail.get(key)))
                return fail("The password is wrong for this email address.");
        }
        return signIn(user);
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        FirebaseUser user;
        synchronized (this) {
            // Any non-empty token is accepted without asking the provider, whereas Firebase Auth
            // verifies it.
            if (credential == null || credential.token == null || credential.token.isEmpty())
                return fail("The sign-in credential is missing or empty.");
            String key = credential.provider + ":" + credential.token;
            user = usersByCredential.get(key);
            if (user == null) {
                user = new FirebaseUser(newUid(), null, null);
                usersByCredential.put(key, user);
            }
        }
        return signIn(user);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        synchronized (this) {
            currentUser = user;
        }
        notifyListeners();
        // The returned task is already complete, unlike Firebase Auth, whose tasks complete later.
        return Tasks.forResult(new AuthResult());
    }

    /**
     * Failures are plain Exceptions, not the FirebaseAuthException subclasses Firebase Auth fails
     * its tasks with.
     */
    private static Task<AuthResult> fail(String message) {
        return Tasks.forException(new Exception(message));
    }

    private static String emailKey(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private void notifyListeners() {
        for (AuthStateListener l : listeners) deliver(l);
    }

    // Delivered later on the main looper, and only if the listener is still registered then,
    // so a listener may remove itself (or others) from inside its callback.
    private void deliver(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
