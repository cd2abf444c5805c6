package com.belrebex.framework.firebase;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.annotation.Keep;

import app.firebase.TokenReceiver;

import b.f.b.h;
import b.f.b.l;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import c.d.d.g;
import c.d.d.q.a.a_2;
import c.d.d.u.f0;
import c.d.d.u.i0;
import c.d.d.u.p;
import c.d.d.u.q0;

import com.belrebex.gridas.R;
import com.google.android.gms.common.annotation.KeepName;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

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
        q0 store = FirebaseMessaging.b;
        FirebaseMessaging messaging;
        // getInstance is called under the class lock so concurrent requests see one
        // FirebaseMessaging instance.
        synchronized (FirebaseMessaging.class)
        {
            messaging = FirebaseMessaging.getInstance(g.b());
        }
        // Ask the instance-id provider when present, otherwise fetch on the messaging executor.
        a_2 instanceId = messaging.f;
        Task task;
        // With no instance-id provider, the token is fetched on messaging.l and reported through
        // the completion's task; either way TokenReceiver.INSTANCE gets the result.
        if (instanceId != null)
        {
            task = instanceId.b();
        }
        else
        {
            TaskCompletionSource completion = new TaskCompletionSource<>();
            messaging.l.execute(new p(messaging, completion));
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
    public void f(i0 remoteMessage)
    {
        // Builds the notification payload from the raw bundle only once, and only when f0.l
        // accepts it; later reads reuse the cached value in remoteMessage.e.
        if (remoteMessage.e == null && f0.l(remoteMessage.c_4))
        {
            remoteMessage.e = new i0.a_2(new f0(remoteMessage.c_4), null);
        }
        i0.a_2 notification = remoteMessage.e;
        // Messages without a notification part are dropped here, so data-only messages never reach
        // the code below or the native side.
        if (notification == null)
        {
            return;
        }
        remoteMessage.c_4.getString("from");
        remoteMessage.c_4.getString("google.to");
        {
            // The sent time may arrive as a Long or a String; an unparsable String is caught so a
            // malformed message still gets shown.
            Object rawSentTime = remoteMessage.c_4.get("google.sent_time");
            if (rawSentTime instanceof Long) {
                ((Long) rawSentTime).longValue();
            } else if (rawSentTime instanceof String) {
                try {
                    Long.parseLong((String) rawSentTime);
                } catch (NumberFormatException e) {
                    String valueOf = String.valueOf(rawSentTime);
                    StringBuilder sb = new StringBuilder(valueOf.length() + 20);
                    sb.append("Invalid sent time: ");
                    sb.append(valueOf);
                    sb.toString();
                }
            }
        }
        if (remoteMessage.c_4.getString("google.message_id") == null)
        {
            remoteMessage.c_4.getString("message_id");
        }
        remoteMessage.c_4.getString("message_type");
        // The data map is built lazily and cached in remoteMessage.d, so this loop runs at most
        // once per message.
        if (remoteMessage.d == null)
        {
            Bundle bundle = remoteMessage.c_4;
            b.d.a_2<String, String> dataMap = new b.d.a_2<>();
            for (String str : bundle.keySet())
            {
                Object obj = bundle.get(str);
                if (obj instanceof String)
                {
                    String str2 = (String) obj;
                    // Reserved keys ("google." and "gcm." prefixes, "from", "message_type",
                    // "collapse_key") are filtered out, and non-String values are skipped, so only
                    // app data remains.
                    if (!str.startsWith("google.") && !str.startsWith("gcm.") && !str.equals("from") && !str.equals("message_type") &&
                            !str.equals("collapse_key"))
                    {
                        dataMap.put(str, str2);
                    }
                }
            }
            remoteMessage.d = dataMap;
        }
        Map<String, String> data = remoteMessage.d;
        for (String key : data.keySet())
        {
            String value = data.get(key);
        }
        String body = notification.b;
        // Tapping the notification brings the game to the front, as its launcher icon would.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), PendingIntent.FLAG_IMMUTABLE);
        // Show the received notification on the "push" channel.
        h builder = new h(this, "push");
        builder.s.icon = R.mipmap.notification_icon;
        builder.h = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        builder.e(notification.a);
        builder.d(body);
        // Priority stays at DEFAULT_VALUE (0).
        builder.j = DEFAULT_VALUE;
        b.f.b.g style = new b.f.b.g();
        style.d(body);
        builder.f(style);
        builder.c(true);
        builder.f = contentIntent;
        // Notification id 0 is fixed, so each new push replaces the one still showing instead of
        // stacking.
        new l(this).a(0, builder.a());
    }

    @Override
    public void h(String token)
    {
    }
}
