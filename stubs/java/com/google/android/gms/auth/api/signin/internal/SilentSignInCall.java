// Stand-in for the Play services sign-in library: the silent sign-in call.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiMethodImpl;

public class SilentSignInCall extends ApiMethodImpl<GoogleSignInResult> {
    private final Context context;
    private final GoogleSignInOptions options;

    public SilentSignInCall(GoogleApiClient client, Context context, GoogleSignInOptions options) {
        super(client);
        this.context = context;
        this.options = options;
    }

    /** Signs in again the saved account if it is the one asked for and holds every scope asked for. */
    @Override
    public void run() {
        Storage storage = Storage.getInstance(context);
        GoogleSignInAccount account;
        synchronized (storage) {
            account = storage.savedAccount;
        }
        if (account != null && (options.account == null || options.account.equals(account.getAccount()))
                && account.getGrantedScopes().containsAll(options.getScopes())) {
            // Only the expiry is renewed, locally; Play services refreshes the sign-in with the
            // server.
            GoogleSignInAccount refreshed = new GoogleSignInAccount(account.id, account.email, account.getGrantedScopes(), Storage.expiry());
            storage.save(options, refreshed);
            setResult(new GoogleSignInResult(refreshed, Status.RESULT_SUCCESS));
        } else {
            setResult(new GoogleSignInResult(null, new Status(4, null)));
        }
    }
}
