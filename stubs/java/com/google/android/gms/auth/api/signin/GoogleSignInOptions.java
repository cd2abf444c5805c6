// Stand-in for the Play services sign-in library: GoogleSignInOptions and its Builder.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final Scope d = new Scope("profile");
    /** DEFAULT_SIGN_IN. */
    public static final GoogleSignInOptions i = new a_2().c(new Scope("openid"), new Scope("profile")).a();

    /** The pinned account, or null. */
    public final Account m;
    /** Id token requested. */
    public boolean n;
    /** Server auth code requested. */
    public boolean o;
    /** Server client id. */
    public String q;
    private final ArrayList<Scope> scopes;

    public GoogleSignInOptions(Collection<Scope> scopes, Account account) {
        this.scopes = new ArrayList<>(scopes);
        m = account;
    }

    /** getScopes. */
    public Collection<Scope> d0() {
        return new ArrayList<>(scopes);
    }

    /** Builder. */
    public static final class a_2 {
        public final Set<Scope> a = new HashSet<>();
        public Account f;

        public a_2() {
        }

        public a_2(GoogleSignInOptions options) {
            a.addAll(options.scopes);
            f = options.m;
        }

        /** requestScopes. */
        public a_2 c(Scope scope, Scope... more) {
            a.add(scope);
            a.addAll(Arrays.asList(more));
            return this;
        }

        /** requestEmail. */
        public a_2 b() {
            a.add(new Scope("email"));
            return this;
        }

        /** build. */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(a, f);
        }
    }
}
