// Stand-in for the Play Billing library (4.0): the buy intent request (plain form).
package c.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class v implements Callable<Bundle> {
    private final b0 request;

    public v(d_2 client, SkuDetails details, String skuType) {
        request = new b0(client, 3, details, skuType, null, null);
    }

    @Override
    public Bundle call() {
        return request.call();
    }
}
