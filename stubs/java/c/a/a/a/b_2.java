// Stand-in for the Play Billing library (4.0): AcknowledgePurchaseParams.
package c.a.a.a;

public class b_2 {
    /** purchase token */
    public String a;
}
