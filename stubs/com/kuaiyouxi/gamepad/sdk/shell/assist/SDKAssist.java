/* Stand-in for the gamepad shell's assist API (the shell app, not served here): there is no shell
 * to play a video ad, so the request is only logged. */
package com.kuaiyouxi.gamepad.sdk.shell.assist;

import android.util.Log;

public class SDKAssist {

    public static void showVideoAd() {
        Log.d("SDKAssist", "showVideoAd");
    }
}
