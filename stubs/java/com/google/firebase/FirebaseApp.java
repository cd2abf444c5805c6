// Stand-in for Firebase core: FirebaseApp, the default app of this process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    public final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** initializeApp: makes the default app for the application of this context, once. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context application = context.getApplicationContext();
        // Replaces the default app when given another application context, whereas Firebase
        // returns the existing default app.
        if (instance == null || instance.context != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process; call FirebaseApp.initializeApp(Context) first");
        }
        return instance;
    }
}
