// Stand-in for the Play Billing library (4.0): the buy intent request (extra params form).
package c.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class b0 implements Callable<Bundle> {
    /**
     * Every argument is ignored here, so each buy request gets the same answer, while the
     * library's request carries them to the Play Store.
     */
    public b0(d_2 client, int apiVersion, SkuDetails details, String skuType, f params, Bundle extras) {
    }

    /**
     * Grants the buy intent, without a PendingIntent: ProxyBillingActivity then ends the flow
     * unpaid.
     */
    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putString("DEBUG_MESSAGE", "");
        return bundle;
    }
}
