package com.valrorel.sdk.overseassdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.server.StandInServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Plays the Unity game's side for tests and the example: its activity, the server, the wait. */
public class GameHost {
    /**
     * Static, so every test class in the JVM shares one server and its recorded events.
     */
    private static StandInServer server;

    /** The game's activity forwards its lifecycle to the SDK, as a Unity activity does. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Flow_HW_Platform.getInstance().onCreate(this);
        }
        @Override
        protected void onStart() {
            super.onStart();
            Flow_HW_Platform.getInstance().onStart(this);
        }
        @Override
        protected void onResume() {
            super.onResume();
            Flow_HW_Platform.getInstance().onResume(this, null);
        }
        @Override
        protected void onPause() {
            super.onPause();
            Flow_HW_Platform.getInstance().onPause(this);
        }
        @Override
        protected void onStop() {
            super.onStop();
            Flow_HW_Platform.getInstance().onStop(this);
        }
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Flow_HW_Platform.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /** One stand-in server per run: SdkUrlApi.URL keeps the first host it sees. */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start();
            server.pointSdkHere();
        }
        return server;
    }

    /** Starts the server, opens the game's activity and hands it to Unity's player. */
    public static GameActivity open() throws Exception {
        server();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Bridge calls reach the game through this activity; messages are cleared so each test
        // sees only its own.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        // LoginManager takes the activity of the first init only (a game has one) and saves the
        // login through it; each test has a new application, so it gets this test's activity.
        Field held = LoginManager.class.getDeclaredField("activity");
        held.setAccessible(true);
        // The field is found by name, so renaming LoginManager's "activity" makes this throw
        // NoSuchFieldException.
        held.set(LoginManager.getInstance(), null);
        return activity;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static boolean pump(BooleanSupplier until) {
        // A 10 s wall-clock limit; it returns false instead of throwing, so callers decide what to
        // assert.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks already due; delayed tasks need idleFor, as the tests use.
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives network threads time to deliver before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if it had timed out.
                return false;
            }
        }
        return false;
    }

    /** The data of the first Unity message for this event, waiting for it; null if none came. */
    public static JSONObject event(int event) {
        // A one-element array lets the lambda hand back what it found.
        JSONObject[] found = new JSONObject[1];
        pump(() -> {
            for (String[] m : UnityPlayer.messages) {
                try {
                    // m[2] is the message text; messages that are not JSON or lack "event" are
                    // skipped.
                    JSONObject json = new JSONObject(m[2]);
                    if (json.getInt("event") == event) {
                        // optJSONObject gives null when "data" is missing, so a found event can
                        // still return null.
                        found[0] = json.optJSONObject("data");
                        return true;
                    }
                } catch (Exception ignored) {
                }
            }
            return false;
        });
        return found[0];
    }

    /** Opens the game, inits the SDK and logs in as a guest as a game does; clears the messages. */
    public static GameActivity openAsGuest() throws Exception {
        GameActivity activity = open();
        FlowU3dBridge.getInstance().init("GameManager", "1.0.0", "{\"hide_sdk_privacy\":true}");
        // Login waits for init's event 0.
        event(0);
        FlowU3dBridge.getInstance().customLogin("4");
        String sid = event(1).optString("sid");
        // Event 1 comes before the server's answer; wait until its token replaces the sid.
        pump(() -> !sid.equals(SpUtil.getInstance().getSpData(activity, "login_token", "login_token")));
        UnityPlayer.messages.clear();
        return activity;
    }

    /** Clears the messages, makes the game's call and returns the data of the event it brings. */
    public static JSONObject answer(int event, Runnable call) {
        UnityPlayer.messages.clear();
        call.run();
        return event(event);
    }
}
