package com.belrebex.framework.firebase;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.firebase.TokenReceiver;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.belrebex.gridas.R;
import com.google.android.gms.common.annotation.KeepName;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.GetTokenJob;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.Store;

import java.util.Map;

/**
 * The type Feral cloud messaging service.
 */
@KeepName
public class FeralCloudMessagingService extends FirebaseMessagingService
{
    /**
     * The constant DEFAULT_VALUE.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Request token.
     */
    @Keep
    public static void requestToken()
    {
        Store store = FirebaseMessaging.store;
        FirebaseMessaging messaging;
        // getInstance is called under the class lock so concurrent requests see one
        // FirebaseMessaging instance.
        synchronized (FirebaseMessaging.class)
        {
            messaging = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
        }
        // Ask the instance-id provider when present, otherwise fetch on the messaging executor.
        FirebaseInstanceIdInternal instanceId = messaging.iid;
        Task task;
        // With no instance-id provider, the token is fetched on messaging.initExecutor and reported
        // through the completion's task; either way TokenReceiver.INSTANCE gets the result.
        if (instanceId != null)
        {
            task = instanceId.getTokenTask();
        }
        else
        {
            TaskCompletionSource completion = new TaskCompletionSource<>();
            messaging.initExecutor.execute(new GetTokenJob(messaging, completion));
            task = completion.task;
        }
        task.addOnCompleteListener(TokenReceiver.INSTANCE);
    }

    /**
     * Native token obtained.
     *
     * @param token the token
     */
    public static native void nativeTokenObtained(String token);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Builds the notification payload from the raw bundle only once, and only when
        // NotificationParams.isNotification accepts it; later reads reuse the cached value in
        // remoteMessage.notification.
        if (remoteMessage.notification == null && NotificationParams.isNotification(remoteMessage.bundle))
        {
            remoteMessage.notification = new RemoteMessage.Notification(new NotificationParams(remoteMessage.bundle), null);
        }
        RemoteMessage.Notification notification = remoteMessage.notification;
        // Messages without a notification part are dropped here, so data-only messages never reach
        // the code below or the native side.
        if (notification == null)
        {
            return;
        }
        remoteMessage.bundle.getString("from");
        remoteMessage.bundle.getString("google.to");
        {
            // The sent time may arrive as a Long or a String; an unparsable String is caught so a
            // malformed message still gets shown.
            Object rawSentTime = remoteMessage.bundle.get("google.sent_time");
            if (rawSentTime instanceof Long) {
                ((Long) rawSentTime).longValue();
            } else if (rawSentTime instanceof String) {
                try {
                    Long.parseLong((String) rawSentTime);
                } catch (NumberFormatException e) {
                    String sentTimeText = String.valueOf(rawSentTime);
                    StringBuilder sb = new StringBuilder(sentTimeText.length() + 20);
                    sb.append("Invalid sent time: ");
                    sb.append(sentTimeText);
                    sb.toString();
                }
            }
        }
        if (remoteMessage.bundle.getString("google.message_id") == null)
        {
            remoteMessage.bundle.getString("message_id");
        }
        remoteMessage.bundle.getString("message_type");
        // The data map is built lazily and cached in remoteMessage.data, so this loop runs at most
        // once per message.
        if (remoteMessage.data == null)
        {
            Bundle bundle = remoteMessage.bundle;
            ArrayMap<String, String> dataMap = new ArrayMap<>();
            for (String key : bundle.keySet())
            {
                Object rawValue = bundle.get(key);
                if (rawValue instanceof String)
                {
                    String value = (String) rawValue;
                    // Reserved keys ("google." and "gcm." prefixes, "from", "message_type",
                    // "collapse_key") are filtered out, and non-String values are skipped, so only
                    // app data remains.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") &&
                            !key.equals("collapse_key"))
                    {
                        dataMap.put(key, value);
                    }
                }
            }
            remoteMessage.data = dataMap;
        }
        Map<String, String> data = remoteMessage.data;
        for (String key : data.keySet())
        {
            String value = data.get(key);
        }
        String body = notification.body;
        // Tapping the notification brings the game to the front, as its launcher icon would.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), PendingIntent.FLAG_IMMUTABLE);
        // Show the received notification on the "push" channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "push");
        builder.notification.icon = R.mipmap.notification_icon;
        builder.largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        builder.setContentTitle(notification.title);
        builder.setContentText(body);
        // Priority stays at DEFAULT_VALUE (0).
        builder.priority = DEFAULT_VALUE;
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);
        builder.setStyle(style);
        builder.setAutoCancel(true);
        builder.contentIntent = contentIntent;
        // Notification id 0 is fixed, so each new push replaces the one still showing instead of
        // stacking.
        new NotificationManagerCompat(this).notify(0, builder.build());
    }

    @Override
    public void onNewToken(String token)
    {
    }
}
