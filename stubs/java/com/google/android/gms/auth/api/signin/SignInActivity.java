// Stand-in for the Play services sign-in screen: signs in the pinned account or a device account of type com.google.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SignInActivity extends Activity {
    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        String pinned = getIntent().getStringExtra(EXTRA_ACCOUNT);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (pinned != null || accounts.length <= 1) {
            signIn(pinned != null ? pinned : accounts.length == 1 ? accounts[0].name : null);
        } else {
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"},
                    null, null, null, null), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        signIn(resultCode == RESULT_OK && data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null);
    }

    /** Grants the asked scopes to the named account and saves it; no name means cancelled. */
    private void signIn(String name) {
        if (name == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Set<Scope> scopes = new HashSet<>();
        for (String uri : getIntent().getStringArrayListExtra(EXTRA_SCOPES)) scopes.add(new Scope(uri));
        Account account = new Account(name, "com.google");
        boolean pinned = getIntent().getStringExtra(EXTRA_ACCOUNT) != null;
        GoogleSignInOptions options = new GoogleSignInOptions(scopes, pinned ? account : null);
        // The id comes from the account name alone, with no server; Play services returns the
        // account's own id.
        String id = Long.toString(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);

        Storage storage = Storage.getInstance(this);
        synchronized (storage) {
            if (storage.savedAccount != null && id.equals(storage.savedAccount.id)) scopes.addAll(storage.savedAccount.getGrantedScopes());
            storage.save(options, new GoogleSignInAccount(id, scopes.contains(new Scope("email")) ? name : null, scopes, Storage.expiry()));
        }
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
