/* Stand-in for Google Play Games (games service, not served here): the games client. The real one
 * shows its popups (sign-in greeting, achievements) over the given view; the local stand-in has no
 * popups, so the call just completes. */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        return Tasks.forResult(null);
    }
}
