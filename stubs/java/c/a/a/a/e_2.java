// Stand-in for the Play Billing library (4.0): BillingClientStateListener.
package c.a.a.a;

public interface e_2 {
    void onBillingSetupFinished(g result);

    void onBillingServiceDisconnected();
}
