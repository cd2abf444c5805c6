// Stand-in for the Play Billing library (4.0): ProxyBillingActivity, with no store to pay in.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

import c.a.a.a.d_2;
import c.a.a.a.g;

public class ProxyBillingActivity extends Activity {
    /** Nothing can be paid, so every purchase flow ends as cancelled by the user. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d_2 client = d_2.connected;
        if (client != null) client.f(new g(1, "User canceled."));
        finish();
    }
}
