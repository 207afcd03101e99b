/* Stand-in for Firebase Auth (sign-in service, not served here). A local auth service kept in
 * memory for the life of the process: it holds the users, which provider account belongs to which
 * user, and the signed-in user.
 * - signInAnonymously keeps a signed-in anonymous user, else creates a new one.
 * - signInWithCredential redeems the credential for a provider account and signs in the user that
 *   account belongs to, creating one (with the account's name and email) the first time.
 * - signInWithCustomToken reads the "uid" claim of the token (a JWT; its signature is not checked
 *   here, there is no service key) and signs in that user, creating it the first time.
 * - FirebaseUser.linkWithCredential adds the provider account to the user; it fails with
 *   FirebaseAuthUserCollisionException when the account belongs to another user.
 * - signOut forgets the signed-in user; the users stay.
 * Tasks complete on the main looper; auth state listeners are called there too. */
package com.google.firebase.auth;

import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> users = new HashMap<>();
    /** Provider account key ("<provider>/<uid>") to the user it is linked to. */
    private final Map<String, FirebaseUser> providerAccounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    /**
     * Needs no initialized FirebaseApp, unlike the real one, which throws IllegalStateException.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Called once when added, then whenever a user signs in or out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        TaskExecutors.MAIN_THREAD.execute(() -> listener.onAuthStateChanged(this));
    }

    public Task<AuthResult> signInAnonymously() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            FirebaseUser user = currentUser;
            if (user == null || !user.anonymous) {
                user = newUser(newUid(), true, null, null);
            }
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            String uid;
            try {
                String[] parts = token.split("\\.");
                uid = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8))
                        .getString("uid");
            } catch (Exception e) {
                throw new FirebaseAuthException("ERROR_INVALID_CUSTOM_TOKEN",
                        "The custom token format is incorrect. Please check the documentation.");
            }
            FirebaseUser user = users.get(uid);
            if (user == null) {
                user = newUser(uid, false, null, null);
            }
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return credential.redeem().onSuccessTask(TaskExecutors.MAIN_THREAD, account -> {
            FirebaseUser user = providerAccounts.get(account.key());
            if (user == null) {
                user = newUser(newUid(), false, account.getDisplayName(), account.getEmail());
                user.providers.add(account);
                providerAccounts.put(account.key(), user);
            }
            return Tasks.forResult(signIn(user));
        });
    }

    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    AuthResult link(FirebaseUser user, FirebaseUser.ProviderAccount account) throws FirebaseAuthException {
        if (user.provider(account.providerId) != null) {
            throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                    "User has already been linked to the given provider.");
        }
        if (providerAccounts.containsKey(account.key())) {
            throw new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account.");
        }
        user.providers.add(account);
        user.anonymous = false;
        providerAccounts.put(account.key(), user);
        return () -> user;
    }

    AuthResult unlink(FirebaseUser user, String providerId) throws FirebaseAuthException {
        FirebaseUser.ProviderAccount account = user.provider(providerId);
        if (account == null) {
            throw new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER",
                    "User was not linked to an account with the given provider.");
        }
        user.providers.remove(account);
        providerAccounts.remove(account.key());
        return () -> user;
    }

    private FirebaseUser newUser(String uid, boolean anonymous, String displayName, String email) {
        FirebaseUser user = new FirebaseUser(uid, anonymous, displayName, email);
        users.put(uid, user);
        return user;
    }

    private AuthResult signIn(FirebaseUser user) {
        user.lastSignInTimestamp = System.currentTimeMillis();
        if (currentUser != user) {
            currentUser = user;
            notifyListeners();
        }
        return () -> user;
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            TaskExecutors.MAIN_THREAD.execute(() -> listener.onAuthStateChanged(this));
        }
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }
}
