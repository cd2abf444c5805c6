// Stand-in for Firebase core: FirebaseApp, the default app of this process.
package c.d.d;

import android.content.Context;

public class g {
    private static g instance;
    public final Context context;

    private g(Context context) {
        this.context = context;
    }

    /** initializeApp: makes the default app for the application of this context, once. */
    public static synchronized g a(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new g(application);
        }
        return instance;
    }

    /** getInstance. */
    public static synchronized g b() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process; call g.a(Context) first");
        }
        return instance;
    }
}
