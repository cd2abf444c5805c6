/*
 * Ties one acknowledge call to the product id, purchase token and purchase it was made for; a does
 * no work itself but hands the result and those details to a new AcknowledgeResultHandler on the
 * billing task runner's executor.
 */
package app.activity.callbacks;

import c.a.a.a.g;

import com.android.billingclient.api.Purchase;
import com.belrebex.framework.FeralGoogleBillingServices;

public final class AcknowledgeCallback {
    public final FeralGoogleBillingServices billing;
    public final String productId;
    public final String purchaseToken;
    public final Purchase purchase;

    public AcknowledgeCallback(FeralGoogleBillingServices billing, String productId, String purchaseToken, Purchase purchase) {
        this.billing = billing;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchase = purchase;
    }

    /** The acknowledge result, handled on the billing task runner. */
    public final void a(g billingResult) {
        FeralGoogleBillingServices feralGoogleBillingServices = this.billing;
        TaskExecutor taskExecutor = feralGoogleBillingServices.mTaskRunner;
        // Wrapping the handler in a RunnableTask means an exception it throws is stored in that
        // task instead of escaping to the executor.
        taskExecutor.executor.submit(new TaskExecutor.RunnableTask(taskExecutor.executor,
                feralGoogleBillingServices.new AcknowledgeResultHandler(billingResult, this.productId, this.purchaseToken, this.purchase)));
    }
}
