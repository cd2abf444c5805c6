// Stand-in for the Play Billing library (4.0): the acknowledgePurchase timeout.
package c.a.a.a;

import app.activity.callbacks.AcknowledgeCallback;

public class s implements Runnable {
    private final AcknowledgeCallback callback;

    public s(AcknowledgeCallback callback_) {
        callback = callback_;
    }

    @Override
    public void run() {
        callback.a(o.m);
    }
}
