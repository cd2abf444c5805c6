// Stand-in for the Play Billing library (4.0): BillingClient.
package c.a.a.a;

import com.android.billingclient.api.Purchase;

/**
 * Only four methods are declared here, while the library's BillingClient also has
 * launchBillingFlow, acknowledgePurchase and consumeAsync, among others.
 */
public abstract class c_2 {
    /** endConnection */
    public abstract void a();

    /** isReady */
    public abstract boolean b();

    /** queryPurchases, answered at once */
    public abstract Purchase.a_2 c(String skuType);

    /** startConnection */
    public abstract void d(e_2 listener);
}
