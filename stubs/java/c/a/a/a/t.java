// Stand-in for the Play Billing library (4.0): the acknowledgePurchase worker.
package c.a.a.a;

import app.activity.callbacks.AcknowledgeCallback;

import com.android.billingclient.api.Purchase;

import org.json.JSONObject;

import java.util.ListIterator;
import java.util.concurrent.Callable;

public class t implements Callable<Void> {
    private final b_2 params;
    private final AcknowledgeCallback callback;

    public t(d_2 client, b_2 params_, AcknowledgeCallback callback_) {
        params = params_;
        callback = callback_;
    }

    /** Marks the store's purchase with that token acknowledged. */
    @Override
    public Void call() throws Exception {
        boolean owned = false;
        synchronized (d_2.PURCHASES) {
            for (ListIterator<Purchase> it = d_2.PURCHASES.listIterator(); it.hasNext(); ) {
                Purchase purchase = it.next();
                if (purchase.getPurchaseToken().equals(params.a)) {
                    // The stored JSON is rewritten with acknowledged set to true, so the next
                    // queryPurchases shows the purchase acknowledged. The library sends the token
                    // to the Play Store instead.
                    it.set(new Purchase(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString(),
                            purchase.getSignature()));
                    owned = true;
                }
            }
        }
        callback.a(owned ? o.k : new g(8, "Item not owned."));
        return null;
    }
}
