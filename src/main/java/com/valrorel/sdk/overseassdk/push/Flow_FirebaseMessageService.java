/*
 * Receives Firebase Cloud Messaging callbacks and hands them to FlowFirebaseMessageUtil. Token
 * refreshes go to setToken. A received message whose notification part has both a title and a body
 * becomes a local notification through sendNotification. Data payloads, deleted-message events,
 * upstream sends and send errors are only logged.
 */
package com.valrorel.sdk.overseassdk.push;

import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class Flow_FirebaseMessageService extends FirebaseMessagingService {

    private  static  final String  logTag = "[Flow_FirebaseMessageService]";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtil.d(logTag + "更新了 Token : "+token);
        // setToken stores the value and uploads it only if the initial token fetch has finished
        // and the user is logged in.
        FlowFirebaseMessageUtil.getInstance().setToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        {
            try {
                // Null for data-only messages, so those produce no local notification.
                RemoteMessage.Notification notification = remoteMessage.getNotification();

                //有标题和内容时展示通知
                if (notification != null) {
                    LogUtil.d(logTag + " 接收到 推送信息 Title : " + notification.getTitle() + " , Body : " + notification.getBody() + " , ChannelID : " + notification.getChannelId());

                    // Title and body must both be non-empty; a message with only one of them is
                    // logged but not shown.
                    if(!TextUtils.isEmpty(notification.getTitle()) && !TextUtils.isEmpty(notification.getBody())){
                        FlowFirebaseMessageUtil.getInstance().sendNotification(getApplicationContext(),notification.getTitle(),notification.getBody());
                    }

                }
            }catch (Throwable t){
                t.printStackTrace();
                LogUtil.e(logTag + " onMessageReceived",t);
            }
        }
        // A separate try block, so a failure while showing the notification above does not skip
        // this logging, and a logging failure here does not affect the display.
        try {
            LogUtil.d(logTag + "From: " + remoteMessage.getFrom());
            if(remoteMessage.getData().size() > 0){
                LogUtil.d(logTag + "Message data payload: " + remoteMessage.getData());
            }

            if(remoteMessage.getNotification() != null){
                LogUtil.d(logTag + "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        }catch (Throwable ee){
            ee.printStackTrace();
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        LogUtil.d(logTag + " 在FCM服务器 删除了 挂起的 消息");
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        LogUtil.d(logTag + "上游消息已成功发送到GCM连接服务器时调用 msgId :" + msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
        LogUtil.d(logTag + "发送上游消息时发生错误时调用 msgId :" + msgId +",exception:"+e.getMessage());
    }
}
