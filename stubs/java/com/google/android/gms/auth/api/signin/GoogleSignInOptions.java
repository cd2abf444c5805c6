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
    public static final Scope SCOPE_PROFILE = new Scope("profile");
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestScopes(new Scope("openid"), new Scope("profile")).build();

    /** The pinned account, or null. */
    public final Account account;
    public boolean idTokenRequested;
    public boolean serverAuthCodeRequested;
    public String serverClientId;
    private final ArrayList<Scope> scopes;

    public GoogleSignInOptions(Collection<Scope> scopes, Account account) {
        this.scopes = new ArrayList<>(scopes);
        this.account = account;
    }

    public Collection<Scope> getScopes() {
        return new ArrayList<>(scopes);
    }

    public static final class Builder {
        public final Set<Scope> scopes = new HashSet<>();
        public Account account;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            // idTokenRequested, serverAuthCodeRequested and serverClientId are not copied, unlike
            // the library's Builder.
            account = options.account;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, account);
        }
    }
}
