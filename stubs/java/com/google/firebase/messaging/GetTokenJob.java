// Stand-in for Firebase Cloud Messaging: the getToken() job run on the messaging executor.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

public class GetTokenJob implements Runnable {
    private final FirebaseMessaging messaging;
    private final TaskCompletionSource<String> completion;

    public GetTokenJob(FirebaseMessaging messaging, TaskCompletionSource<String> completion) {
        this.messaging = messaging;
        this.completion = completion;
    }

    @Override
    public void run() {
        try {
            completion.setResult(messaging.blockingGetToken());
        } catch (Exception e) {
            completion.setException(e);
        }
    }
}
