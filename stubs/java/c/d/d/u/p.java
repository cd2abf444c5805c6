// Stand-in for Firebase Cloud Messaging: the getToken() job run on the messaging executor.
package c.d.d.u;

import c.d.a.b.k.j;

import com.google.firebase.messaging.FirebaseMessaging;

public class p implements Runnable {
    private final FirebaseMessaging messaging;
    private final j<String> completion;

    public p(FirebaseMessaging messaging, j<String> completion) {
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
