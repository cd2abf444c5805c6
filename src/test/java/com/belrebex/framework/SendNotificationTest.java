package com.belrebex.framework;

import android.app.Notification;
import android.app.NotificationManager;

import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendNotificationTest {
    @Before
    public void setUp() {
        StartRun.reset();
    }

    @Test
    public void billingNotificationsPostOnThePushChannelOnePerId() throws Exception {
        FeralGameActivity activity = StartRun.start(null, null);

        activity.sendNotification("Purchase complete", "Coins are yours", 10001);
        activity.sendNotification("Purchase failed", "Gems could not be bought", 10002);

        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        assertEquals(2, notifications.size());
        Notification second = notifications.getNotification(10002);
        assertEquals("push", second.getChannelId());
        assertEquals("Purchase failed", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Gems could not be bought", second.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Purchase complete", notifications.getNotification(10001).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
