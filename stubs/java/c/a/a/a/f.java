// Stand-in for the Play Billing library (4.0): BillingFlowParams.
package c.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class f {
    /** the first SKU has a package name */
    public boolean a;
    /** obfuscated account id */
    public String b;
    /** old SKU purchase token */
    public String c;
    /** obfuscated profile id */
    public String d;
    /** proration mode */
    public int e;
    public ArrayList<SkuDetails> f;
    /** VR purchase flow */
    public boolean g;
}
