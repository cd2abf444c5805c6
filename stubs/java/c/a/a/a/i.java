// Stand-in for the Play Billing library (4.0): PurchasesUpdatedListener.
package c.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface i {
    void onPurchasesUpdated(g result, List<Purchase> purchases);
}
