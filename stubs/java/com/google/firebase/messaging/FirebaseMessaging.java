// Stand-in for Firebase Cloud Messaging: FirebaseMessaging, making this install's token without a server.
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessaging {
    public static Store store;
    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    public FirebaseInstanceIdInternal iid;
    public final ExecutorService initExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "push-token");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance(FirebaseApp app) {
        if (instance == null || instance.app != app) {
            store = new Store(app.context);
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    /** blockingGetToken: the install id and a digest of the package with it. */
    public String blockingGetToken() throws GeneralSecurityException {
        // Built locally with no network call, unlike Firebase Cloud Messaging, which fetches the
        // token from its servers.
        String id = store.getInstallId();
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((app.context.getPackageName() + ":" + id).getBytes(StandardCharsets.UTF_8));
        return id + ":" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
