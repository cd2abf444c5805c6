// Stand-in for the Play services sign-in library: GoogleSignInAccount, a signed-in account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    /** The account id. */
    public final String d;
    /** The email, null unless it was asked for. */
    public final String f;
    public final long expirationSecs;
    private final Set<Scope> scopes;

    public GoogleSignInAccount(String id, String email, Collection<Scope> scopes, long expirationSecs) {
        d = id;
        f = email;
        this.scopes = new HashSet<>(scopes);
        this.expirationSecs = expirationSecs;
    }

    /** getAccount. */
    public Account q() {
        return f == null ? null : new Account(f, "com.google");
    }

    /** isExpired, five minutes early. */
    public boolean f0() {
        return System.currentTimeMillis() / 1000 >= expirationSecs - 300;
    }

    /** The granted scopes, as a new copy. */
    public Set<Scope> d0() {
        return new HashSet<>(scopes);
    }
}
