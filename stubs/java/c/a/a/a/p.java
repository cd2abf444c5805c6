// Stand-in for the Play Billing library (4.0): the SKU id of a product details query.
package c.a.a.a;

public class p {
    public final String a;

    public p(String skuId) {
        a = skuId;
    }
}
