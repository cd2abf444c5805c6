// Stand-in for the Play Billing library (4.0): SkuDetailsResponseListener.
package c.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface j {
    void onSkuDetailsResponse(g result, List<SkuDetails> details);
}
