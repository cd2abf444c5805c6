// Stand-in for the Play Billing library (4.0): ConsumeParams.
package c.a.a.a;

public class h {
    /** purchase token */
    public String a;
}
