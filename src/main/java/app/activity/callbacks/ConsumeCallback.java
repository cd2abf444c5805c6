/*
 * Binds one consume call to its product id and its queued billing request, so the result handler
 * can report the right product to the native side and then let the request queue move on.
 */
package app.activity.callbacks;

import c.a.a.a.g;

import com.belrebex.framework.FeralGoogleBillingServices;

public final class ConsumeCallback {
    public final FeralGoogleBillingServices billing;
    public final String productId;
    public final FeralGoogleBillingServices.PendingRequest request;

    public ConsumeCallback(FeralGoogleBillingServices billing, String productId, FeralGoogleBillingServices.PendingRequest request) {
        this.billing = billing;
        this.productId = productId;
        this.request = request;
    }

    /** The consume result: reported to native, then the consume request leaves the queue. */
    public final void a(g billingResult, String purchaseToken) {
        // Success means field a of the result equals 0; any other value is reported as a failure.
        FeralGoogleBillingServices.nativeConsumePurchaseCompleted(this.productId, purchaseToken, billingResult.a == 0);
        this.billing.removePendingRequest(300 /* REQUEST_COMPLETE_PURCHASE */, this.request);
        this.billing.executePendingRequest();
    }
}
