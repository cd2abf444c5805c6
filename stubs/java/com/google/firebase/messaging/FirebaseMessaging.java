// Stand-in for Firebase Cloud Messaging: FirebaseMessaging, making this install's token without a server.
package com.google.firebase.messaging;

import android.util.Base64;

import c.d.d.g;
import c.d.d.q.a.a_2;
import c.d.d.u.q0;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessaging {
    public static q0 b;
    private static FirebaseMessaging instance;

    private final g app;
    public a_2 f;
    public final ExecutorService l = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "push-token");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseMessaging(g app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance(g app) {
        if (instance == null || instance.app != app) {
            b = new q0(app.context);
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    /** blockingGetToken: the install id and a digest of the package with it. */
    public String a() throws GeneralSecurityException {
        String id = b.a();
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((app.context.getPackageName() + ":" + id).getBytes(StandardCharsets.UTF_8));
        return id + ":" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
