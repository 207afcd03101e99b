/* Stand-in for Firebase (FirebaseOptions, not served here): the settings of the default app. */
package com.google.firebase;

public final class FirebaseOptions {

    private final String projectId;

    FirebaseOptions(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }
}
