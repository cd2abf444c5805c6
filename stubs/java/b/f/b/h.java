// Stand-in for androidx core: NotificationCompat.Builder.
package b.f.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class h {
    private final Context context;
    private final String channelId;
    private CharSequence title;
    private CharSequence text;
    private g style;
    private boolean autoCancel;
    public Notification s = new Notification();
    public PendingIntent f;
    public Bitmap h;
    public int j;

    public h(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        s.when = System.currentTimeMillis();
    }

    /** setContentTitle. */
    public h e(CharSequence title) {
        this.title = title;
        return this;
    }

    /** setContentText. */
    public h d(CharSequence text) {
        this.text = text;
        return this;
    }

    /** setStyle. */
    public h f(g style) {
        this.style = style;
        return this;
    }

    /** setAutoCancel. */
    public h c(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    /** build. */
    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(s.icon)
                .setWhen(s.when)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(f)
                .setLargeIcon(h)
                .setPriority(j)
                .setAutoCancel(autoCancel);
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.text));
        }
        return builder.build();
    }
}
