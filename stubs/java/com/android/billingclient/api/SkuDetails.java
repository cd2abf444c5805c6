// Stand-in for the Play Billing library (4.0): SkuDetails, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        // An empty productId or type is accepted here; Play Billing's SkuDetails throws
        // IllegalArgumentException for either.
        json = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getType() {
        return json.optString("type");
    }

    /** offer type */
    public int zza() {
        return json.optInt("offer_type");
    }

    /** offer id */
    public String zzb() {
        return json.optString("offer_id");
    }

    /** package name */
    public String zzc() {
        return json.optString("packageName");
    }

    /** serialized doc id */
    public String zzd() {
        return json.optString("serializeDocid");
    }

    /** SKU details token */
    public String zze() {
        return json.optString("skuDetailsToken");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
