/* Stand-in for Firebase Installations (not served here): a local installation id made once per
 * process, and an auth token that is kept until a forced refresh makes a new one. */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstallations {

    private static final FirebaseInstallations instance = new FirebaseInstallations();

    /**
     * A real installation id survives app restarts; this one is new in each process.
     */
    private final String id = UUID.randomUUID().toString().replace("-", "");
    private String token;

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public Task<String> getId() {
        return Tasks.forResult(id);
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        if (token == null || forceRefresh) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(new InstallationTokenResult(token));
    }
}
