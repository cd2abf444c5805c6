package app.activity.callbacks;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.FeralGoogleBillingServices;

public final class BillingRefreshRunnable implements Runnable {
    public final FeralGameActivity activity;

    public BillingRefreshRunnable(FeralGameActivity feralGameActivity) {
        this.activity = feralGameActivity;
    }

    @Override
    public final void run() {
        FeralGoogleBillingServices feralGoogleBillingServices = activity.billing;
        if (feralGoogleBillingServices != null) {
            feralGoogleBillingServices.refreshInAppPurchases();
        }
        activity.runNextStartupTask();
    }
}
