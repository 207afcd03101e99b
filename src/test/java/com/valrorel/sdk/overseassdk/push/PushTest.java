/*
 * Checks the push path in two tests. The first logs in a new guest through the analytics helpers
 * and polls until the server holds this device's Firebase Messaging token as that user's
 * pushToken. The second registers the game activity as the app's launcher, then feeds three
 * messages straight into the messaging service and checks what reached the notification manager
 * and its channel. That launcher registration has to come first, because the notification's tap
 * intent is expected to name that activity.
 */
package com.valrorel.sdk.overseassdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** Push: the FCM token reaches the server after login; a message shows a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tokenIsBoundAfterLogin() throws Exception {
        AnalyticsTest.start();
        // loginNewGuest answers with the new player's data, and its uid is the key for the server
        // lookup below.
        String uid = AnalyticsTest.loginNewGuest().getString("uid");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // pump keeps running queued work until the condition holds or it gives up, so the assert
        // fails only if the token never reaches the server.
        assertTrue(GameHost.pump(() -> token.equals(AnalyticsTest.bound(uid, "pushToken"))));
    }

    @Test
    public void messageShowsNotificationThatOpensTheGame() {
        Context app = FlowOverseasApplication.getApp();
        // The game's manifest names its (Unity) activity as the launcher.
        ComponentName game = new ComponentName(app, GameHost.GameActivity.class);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The activity and a MAIN/LAUNCHER filter go into the shadow package manager, so a
        // launch-intent lookup for the app resolves to the game activity that the tap intent is
        // checked against below.
        pm.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(game, launcher);

        Flow_FirebaseMessageService service = Robolectric.setupService(Flow_FirebaseMessageService.class);
        // The three messages have a title with an empty body, no notification part at all, and a
        // full title and body. The count of one below shows that only the third was posted.
        service.onMessageReceived(new RemoteMessage("sender", null, new RemoteMessage.Notification("Title", "", null)));
        service.onMessageReceived(new RemoteMessage("sender", null, null));
        service.onMessageReceived(new RemoteMessage("sender", null, new RemoteMessage.Notification("Daily reward", "Come back", null)));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only a message with both title and body is shown.
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        // flow_game is the channel the service posts to. The channel itself is fetched at the end
        // to check its importance and badge.
        assertEquals("flow_game", n.getChannelId());
        assertEquals("Daily reward", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent is read back through the PendingIntent shadow, and its component must be
        // the launcher activity registered above.
        assertEquals(game.getClassName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android 12 and later take only a PendingIntent that states its mutability.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        NotificationChannel channel = nm.getNotificationChannel("flow_game");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.canShowBadge());
    }
}
