// Stand-in for androidx core: NotificationCompat, with its Builder and BigTextStyle.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static class Builder {
        private final Context context;
        private final String channelId;
        private CharSequence title;
        private CharSequence text;
        private BigTextStyle style;
        private boolean autoCancel;
        public Notification notification = new Notification();
        public PendingIntent contentIntent;
        public Bitmap largeIcon;
        public int priority;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
            notification.when = System.currentTimeMillis();
        }

        public Builder setContentTitle(CharSequence title) {
            // The title is kept at any length here, and so are the text and the big text; androidx
            // cuts each of them to 5120 characters.
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setStyle(BigTextStyle style) {
            this.style = style;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public Notification build() {
            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setSmallIcon(notification.icon)
                    .setWhen(notification.when)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setLargeIcon(largeIcon)
                    .setPriority(priority)
                    .setAutoCancel(autoCancel);
            if (style != null) {
                builder.setStyle(new Notification.BigTextStyle().bigText(style.text));
            }
            return builder.build();
        }
    }

    public static class BigTextStyle {
        CharSequence text;

        public BigTextStyle bigText(CharSequence text) {
            this.text = text;
            return this;
        }
    }
}
