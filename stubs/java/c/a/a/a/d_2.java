// Stand-in for the Play Billing library (4.0): BillingClientImpl, with no store behind it.
package c.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class d_2 extends c_2 {
    /**
     * The purchases the store holds for the account: none, so everything is unpaid. Only a test
     * adds to it (purchaseState 4 in the JSON means pending).
     */
    public static final List<Purchase> PURCHASES = Collections.synchronizedList(new ArrayList<>());
    /** the connected client, which ProxyBillingActivity reports the purchase outcome to */
    public static volatile d_2 connected;

    /** library version */
    public String b;
    public Handler c_4;
    public Context e;
    /** feature flags, all supported once connected: subscriptions, extra buy params, API 9,
     * offer_id_token, SKU package name, multi-item */
    public boolean h, j, k, m, n, o_2;
    /** pending purchases enabled */
    public boolean p;
    private final i listener;
    private volatile boolean ready;
    private ExecutorService workers;

    public d_2(String version, boolean enablePendingPurchases, Context context, i purchasesUpdatedListener) {
        b = version != null ? version : "4.0.0";
        p = enablePendingPurchases;
        e = context;
        listener = purchasesUpdatedListener;
        c_4 = new Handler(Looper.getMainLooper());
    }

    @Override
    public void a() {
        ready = false;
        if (workers != null) workers.shutdownNow();
        if (connected == this) connected = null;
    }

    @Override
    public boolean b() {
        return ready;
    }

    @Override
    public Purchase.a_2 c(String skuType) {
        if (!ready) return new Purchase.a_2(o.l, null);
        if (skuType.isEmpty()) return new Purchase.a_2(o.f, null);
        return new Purchase.a_2(o.k, new ArrayList<>(PURCHASES));
    }

    @Override
    public void d(e_2 stateListener) {
        // This connects at once and always reports OK on the main looper, and it never calls
        // onBillingServiceDisconnected. The library binds to the Play Store service and can report
        // a failure or a disconnection.
        ready = true;
        h = j = k = m = n = o_2 = true;
        connected = this;
        c_4.post(() -> stateListener.onBillingSetupFinished(o.k));
    }

    /** Handler of the calling thread, or of the main thread when it has none. */
    public Handler e() {
        return Looper.myLooper() == null ? c_4 : new Handler(Looper.myLooper());
    }

    /** Reports a purchase flow's outcome to the listener on the main thread. */
    public g f(g result) {
        c_4.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    /** The result when a request could not be started. */
    public g g() {
        return ready ? o.j : o.l;
    }

    /** Runs the call on a worker; past 95% of the timeout, cancels it and runs onTimeout on the handler. */
    public <T> Future<T> h(Callable<T> call, long timeoutMs, Runnable onTimeout, Handler handler) {
        try {
            if (workers == null) {
                workers = Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "BillingWorker");
                    thread.setDaemon(true);
                    return thread;
                });
            }
            Future<T> future = workers.submit(call);
            handler.postDelayed(() -> {
                if (!future.isDone()) {
                    future.cancel(true);
                    if (onTimeout != null) onTimeout.run();
                }
            }, (long) (timeoutMs * 0.95));
            return future;
        } catch (Exception e) {
            return null;
        }
    }
}
