/*
 * Dialog callback for a pending purchase notice: whichever button closes it, the billing services
 * are told which purchase token's notice was closed.
 */
package app.activity.callbacks;

import com.belrebex.framework.FeralGoogleBillingServices;
import com.belrebex.framework.fragments.FeralCommonDialog;

public final class PendingPurchasesCallback implements FeralCommonDialog.ResultCallback {
    public final FeralGoogleBillingServices billing;
    public final String purchaseToken;

    public PendingPurchasesCallback(FeralGoogleBillingServices billing, String purchaseToken) {
        this.billing = billing;
        this.purchaseToken = purchaseToken;
    }

    /** The pending purchase dialog's Close button. */
    @Override
    public final boolean onResult(FeralCommonDialog dialog, int i, int extra, Object[] args) {
        // The button and extra values are ignored, so every answer is handled as closing.
        this.billing.onPendingPurchasesClose(this.purchaseToken);
        return false;
    }
}
