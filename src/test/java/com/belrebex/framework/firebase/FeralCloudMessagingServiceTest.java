/*
 * Runs the push messaging service against a started game activity. A token request must reach the
 * engine, and a message carrying notification keys must appear on the "push" channel with the
 * app's icons and an auto-cancelling intent back to the game activity. A data-only message must
 * post nothing.
 */
package com.belrebex.framework.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.gridas.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import engine.Engine;
import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeralCloudMessagingServiceTest {
    private FeralGameActivity activity;

    @Before
    public void setUp() throws Exception {
        StartRun.reset();
        activity = StartRun.start(null, null);
    }

    private Intent message(String... keysAndValues) {
        // Push messages arrive with this action, and every key and value travels as a string
        // extra.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    /** Delivers the message as the push service would: it starts the service with the message. */
    private void deliver(Intent intent) {
        // The service is built and created, then onStartCommand is called directly with the
        // message, the way the system would start it.
        Robolectric.buildService(FeralCloudMessagingService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @Test
    public void requestTokenHandsTheInstallsTokenToTheEngine() throws Exception {
        FeralCloudMessagingService.requestToken();
        FirebaseMessaging messaging = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
        // Waiting on an empty task lets earlier work on Firebase's init executor finish. Idling
        // the main looper then delivers the token callback before the check.
        messaging.initExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        // Engine.last returns the arguments of the most recent call to the named native method, so
        // index 0 is the token passed to the engine.
        assertEquals(messaging.blockingGetToken(), Engine.last("nativeTokenObtained")[0]);
    }

    @Test
    public void pushMessageIsShownOnThePushChannel() {
        // "gcm.n.e" set to "1" marks a notification message, and "gcm.n.title" and "gcm.n.body"
        // give its texts. "level" is only a data extra.
        deliver(message("gcm.n.e", "1", "gcm.n.title", "Event", "gcm.n.body", "A new event has begun", "level", "3"));

        Notification shown = notifications().getNotification(0);
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("push"));
        assertEquals("push", shown.getChannelId());
        assertEquals("Event", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new event has begun", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The body is also placed in the big-text style, so long text expands.
        assertEquals("A new event has begun", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.mipmap.notification_icon, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(FeralGameActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        // Without any "gcm.n." keys the message is data only and no notification is posted.
        deliver(message("level", "3", "from", "sender"));

        assertTrue(notifications().getAllNotifications().isEmpty());
    }
}
