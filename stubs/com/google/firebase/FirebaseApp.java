/* Stand-in for Firebase (FirebaseApp, not served here): the default app of the process. Its
 * options come from the app's string resources as the build would put them (project_id; "" when
 * there is none). The first Firebase call that is given a Context initializes it. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp instance = new FirebaseApp();

    private Context context;

    private FirebaseApp() {
    }

    /**
     * Unlike the real one, never throws IllegalStateException before initialization.
     */
    public static FirebaseApp getInstance() {
        return instance;
    }

    public static FirebaseApp initializeApp(Context context) {
        instance.context = context.getApplicationContext();
        return instance;
    }

    public FirebaseOptions getOptions() {
        return new FirebaseOptions(stringResource("project_id"));
    }

    private String stringResource(String name) {
        if (context == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
