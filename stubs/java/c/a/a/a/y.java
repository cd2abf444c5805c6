// Stand-in for the Play Billing library (4.0): the consumeAsync timeout.
package c.a.a.a;

import app.activity.callbacks.ConsumeCallback;

public class y implements Runnable {
    private final ConsumeCallback callback;
    private final h params;

    public y(ConsumeCallback callback_, h params_) {
        callback = callback_;
        params = params_;
    }

    @Override
    public void run() {
        callback.a(o.m, params.a);
    }
}
