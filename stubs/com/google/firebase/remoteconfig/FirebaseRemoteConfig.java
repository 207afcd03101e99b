/* Stand-in for Firebase Remote Config (not served here): the values on the console side are the
 * ones a test or the example puts with setRemoteValue; fetch takes them, activate makes them the
 * values that getString reads ("" for a key that has none). */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final Map<String, String> remoteValues = new HashMap<>();

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Puts a value on the console side; the app sees it after its next fetch and activate. */
    public static void setRemoteValue(String key, String value) {
        remoteValues.put(key, value);
    }

    // Fetches cost nothing here, so the minimum fetch interval is not enforced.
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> fetch() {
        fetched.clear();
        fetched.putAll(remoteValues);
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> activate() {
        active.clear();
        active.putAll(fetched);
        // Always true in this stub; the real activate gives false when the fetched values were
        // already active.
        return Tasks.forResult(true);
    }

    public Task<Boolean> fetchAndActivate() {
        fetch();
        return activate();
    }

    public synchronized Map<String, String> getAll() {
        return new HashMap<>(active);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
