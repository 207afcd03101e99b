/* Stand-in for the Unity engine's player (the host, not served here): the game's current activity
 * and the message channel to the game's scripts. Each message is printed and logged so a run
 * shows it, and kept in `messages` ({gameObject, method, message}) for the example and tests. */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        String line = "UnitySendMessage " + gameObject + "." + method + ": " + message;
        System.out.println(line);
        Log.i("Unity", line);
    }
}
