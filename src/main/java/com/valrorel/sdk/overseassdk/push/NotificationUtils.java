/*
 * Builds and posts system notifications that carry the app's icons, a title, a text and a tap
 * intent, using a single channel on Android 8.0 and later. The constructor creates that channel
 * first, which has to happen before any notify call on those versions. getManager looks up the
 * NotificationManager lazily and caches it. sendNotification posts a plain alert under either a
 * fixed ID or a caller-chosen one, and sendNotificationProgress posts a progress bar under its own
 * fixed ID.
 */
package com.valrorel.sdk.overseassdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.valrorel.sdk.overseassdk.commom.ApkInfo;

public class NotificationUtils extends ContextWrapper {

    private NotificationManager manager;
    /**
     * The builders must use the same ID that the constructor registered. Otherwise, on Android 8.0
     * and later, the notification targets a channel that does not exist and is not shown.
     */
    private static String channelId = "flow_game";
    private final static String channelName = "Flow_Notification";
    private final static String channelDescription = "this is default channel!";

    public NotificationUtils(Context base) {
        super(base);
        // Channels exist only from API 26. On older versions the builders set a priority on each
        // notification instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * 适配 O 以上
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // Creating a channel whose ID already exists changes only its name and description and
        // keeps the user's settings, so building a new instance of this class each time does not
        // reset the channel.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示
        channel.canShowBadge();//桌面launcher消息角标
        channel.enableVibration(true);//开启振动
        AudioAttributes audioAttributes = channel.getAudioAttributes();

        getManager().createNotificationChannel(channel);
    }

    /**
     * 构建普通通知
     */
    private NotificationCompat.Builder getNotification(String title, String content, PendingIntent intent) {
        NotificationCompat.Builder builder = null;
        // From API 26 the channel's high importance decides how the alert appears. Before that,
        // PRIORITY_HIGH on the builder plays that role.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        builder.setContentTitle(title);//通知标题
        builder.setContentText(content);//推送内容
        builder.setSmallIcon(ApkInfo.getAppIcon(getApplicationContext()));//设置应用小图标
        builder.setLargeIcon(ApkInfo.getAppIconBitmap(getApplicationContext()));//设置逻辑大图标
        //设置默认提示音
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);//点击后收起
        builder.setContentIntent(intent);//设置通知点击跳转
        return builder;
    }

    /**
     * 推送通知
     */
    public void sendNotification(String title, String content, PendingIntent intent) {
        NotificationCompat.Builder builder = getNotification(title, content, intent);
        // Fixed ID 1: each call replaces the notification previously posted through this overload.
        getManager().notify(1, builder.build());
    }

    /**
     * 以指定ID推送通知
     */
    public void sendNotification(int notifyID, String title, String content, PendingIntent intent) {
        NotificationCompat.Builder builder = getNotification(title, content, intent);
        // FlowFirebaseMessageUtil calls this with a random ID, so separate pushes can stay visible
        // at the same time.
        getManager().notify(notifyID, builder.build());
    }

    public void sendNotificationProgress(String title, String content, int progress, PendingIntent intent) {
        NotificationCompat.Builder builder = getNotificationProgress(title, content, progress, intent);
        // Fixed ID 0, so successive progress updates redraw one notification instead of stacking
        // new ones.
        getManager().notify(0, builder.build());
    }

    /**
     *
     * @param title  标题
     * @param content 内容
     * @param progress 进度
     */
    private NotificationCompat.Builder getNotificationProgress(String title, String content, int progress, PendingIntent intent) {
        NotificationCompat.Builder builder = null;
        // Before API 26, progress notifications get default rather than high priority. On later
        // versions they use the same high-importance channel as the plain alert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        builder.setContentTitle(title);//通知标题
        builder.setContentText(content);//推送内容
        builder.setSmallIcon(ApkInfo.getAppIcon(getApplicationContext()));
        builder.setLargeIcon(ApkInfo.getAppIconBitmap(getApplicationContext()));

        // Only values from 1 to 99 show a bar; for example, 45 draws 45 of 100. Values of 0, 100,
        // negatives or anything larger remove the bar and replace the caller's content text with a
        // fixed completion message.
        if (0 < progress  && progress < 100) {
            builder.setProgress(100, progress, false);
        } else {
            builder.setProgress(0, 0, false);
            builder.setContentText("下载完成");
        }
        builder.setAutoCancel(true);//点击后收起
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(intent);//设置通知点击跳转
        return builder;
    }

}
