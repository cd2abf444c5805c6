// Stand-in for the native game engine: billing reports.
package engine;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belrebex.framework.FeralGoogleBillingServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralGoogleBillingServices.class)
public class ShadowFeralGoogleBillingServices {
    @Implementation
    protected static void nativeProductDetails(SkuDetails[] products) {
        Engine.record("nativeProductDetails", (Object) products);
    }

    @Implementation
    protected static void nativeRequestPurchaseCompleted(int result, String productID) {
        Engine.record("nativeRequestPurchaseCompleted", result, productID);
    }

    @Implementation
    protected static void nativeConsumePurchaseCompleted(String productID, String purchaseToken, boolean success) {
        Engine.record("nativeConsumePurchaseCompleted", productID, purchaseToken, success);
    }

    @Implementation
    protected static void nativeProcessPurchaseItems(boolean success, Purchase[] purchases, boolean restore) {
        Engine.record("nativeProcessPurchaseItems", success, purchases, restore);
    }

    /** Recorded only: the engine checks a purchase before it acknowledges it. */
    @Implementation
    protected static void nativeAcknowledgePurchase(Purchase purchase) {
        Engine.record("nativeAcknowledgePurchase", purchase);
    }

    @Implementation
    protected static void nativeSetObfuscatedAccountID(String accountID) {
        Engine.record("nativeSetObfuscatedAccountID", accountID);
    }
}
