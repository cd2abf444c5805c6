// Stand-in for androidx core: NotificationManagerCompat.
package b.f.b;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class l {
    private final NotificationManager manager;

    public l(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** notify. */
    public void a(int id, Notification notification) {
        manager.notify(null, id, notification);
    }
}
