// Stand-in for the Play services sign-in library: GoogleSignInAccount, a signed-in account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    /** The account id. */
    public final String id;
    /** The email, null unless it was asked for. */
    public final String email;
    public final long expirationSecs;
    private final Set<Scope> scopes;

    public GoogleSignInAccount(String id, String email, Collection<Scope> scopes, long expirationSecs) {
        this.id = id;
        this.email = email;
        this.scopes = new HashSet<>(scopes);
        this.expirationSecs = expirationSecs;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    /** Five minutes early. */
    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 >= expirationSecs - 300;
    }

    /** The granted scopes, as a new copy. */
    public Set<Scope> getGrantedScopes() {
        return new HashSet<>(scopes);
    }
}
