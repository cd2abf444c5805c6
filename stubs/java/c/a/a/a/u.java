// Stand-in for the Play Billing library (4.0): the consumeAsync worker.
package c.a.a.a;

import app.activity.callbacks.ConsumeCallback;

import java.util.concurrent.Callable;

public class u implements Callable<Void> {
    private final h params;
    private final ConsumeCallback callback;

    public u(d_2 client, h params_, ConsumeCallback callback_) {
        params = params_;
        callback = callback_;
    }

    /** Takes the purchase with that token out of the store. */
    @Override
    public Void call() {
        // Consumes from an in-process list only; Play Billing asks the Play Store.
        boolean owned = d_2.PURCHASES.removeIf(purchase -> purchase.getPurchaseToken().equals(params.a));
        callback.a(owned ? o.k : new g(8, "Item not owned."), params.a);
        return null;
    }
}
