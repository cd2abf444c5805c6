// Stand-in for Firebase Cloud Messaging: RemoteMessage.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage {
    public Bundle bundle;
    /**
     * Left null here; Firebase derives these from the bundle.
     */
    public Map<String, String> data;
    public Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public static class Notification {
        public String title;
        public String body;

        public Notification(NotificationParams params, Object unused) {
            title = params.getString("gcm.n.title");
            body = params.getString("gcm.n.body");
        }
    }
}
