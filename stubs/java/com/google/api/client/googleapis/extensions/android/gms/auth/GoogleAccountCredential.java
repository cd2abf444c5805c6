// Stand-in for the Google API client for Android: the account credential (keeps the context and account name).
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Context;

public class GoogleAccountCredential {
    public final Context context;
    /** Account name. */
    public String accountName;

    /**
     * The scope is dropped here, while the library keeps it to request tokens for the account.
     */
    public GoogleAccountCredential(Context context, String scope) {
        this.context = context;
    }
}
