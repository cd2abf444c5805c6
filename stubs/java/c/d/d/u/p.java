// Stand-in for Firebase Cloud Messaging: the getToken() job run on the messaging executor.
package c.d.d.u;

import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.firebase.messaging.FirebaseMessaging;

public class p implements Runnable {
    private final FirebaseMessaging messaging;
    private final TaskCompletionSource<String> completion;

    public p(FirebaseMessaging messaging, TaskCompletionSource<String> completion) {
        this.messaging = messaging;
        this.completion = completion;
    }

    @Override
    public void run() {
        try {
            completion.setResult(messaging.a());
        } catch (Exception e) {
            completion.setException(e);
        }
    }
}
