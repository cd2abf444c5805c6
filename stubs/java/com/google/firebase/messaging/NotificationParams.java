// Stand-in for Firebase Cloud Messaging: NotificationParams, the notification keys of a message.
package com.google.firebase.messaging;

import android.os.Bundle;

public class NotificationParams {
    private final Bundle bundle;

    public NotificationParams(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    /** isNotification: the message carries a notification part. */
    public static boolean isNotification(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.notification.e"));
    }

    /** The value of a "gcm.n." key, or of the same key under the older "gcm.notification." prefix. */
    public String getString(String key) {
        String value = bundle.getString(key);
        return value != null ? value : bundle.getString("gcm.notification." + key.substring("gcm.n.".length()));
    }
}
