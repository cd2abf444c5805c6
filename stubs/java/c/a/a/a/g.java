// Stand-in for the Play Billing library (4.0): BillingResult.
package c.a.a.a;

public class g {
    /** response code */
    public int a;
    /** debug message */
    public String b = "";

    public g() {
    }

    public g(int code, String message) {
        a = code;
        b = message;
    }
}
