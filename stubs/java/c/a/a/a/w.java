// Stand-in for the Play Billing library (4.0): the querySkuDetailsAsync worker.
package c.a.a.a;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class w implements Callable<Void> {
    private final String skuType;
    private final List<p> skus;
    private final j listener;

    public w(d_2 client, String skuType_, List<p> skus_, j listener_) {
        skuType = skuType_;
        skus = skus_;
        listener = listener_;
    }

    /** Answers one product per id asked, built from the id alone. */
    @Override
    public Void call() throws Exception {
        List<SkuDetails> details = new ArrayList<>();
        for (p sku : skus) {
            // Play Billing answers only products the Play Store knows, with prices; these carry
            // none.
            JSONObject json = new JSONObject().put("productId", sku.a).put("type", skuType)
                    .put("title", sku.a).put("description", "");
            details.add(new SkuDetails(json.toString()));
        }
        listener.onSkuDetailsResponse(o.k, details);
        return null;
    }
}
