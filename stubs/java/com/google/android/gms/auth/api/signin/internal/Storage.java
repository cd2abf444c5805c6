// Stand-in for the Play services sign-in library: Storage, the saved sign-in, kept in the app's preferences.
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Storage {
    private static Storage instance;

    private final Context context;
    private final SharedPreferences prefs;
    /** The options of the saved sign-in. */
    public GoogleSignInOptions savedOptions;
    /** The saved account. */
    public GoogleSignInAccount savedAccount;

    private Storage(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id != null) {
            String pinned = prefs.getString("optionsAccount", null);
            savedOptions = new GoogleSignInOptions(scopes(prefs.getStringSet("optionsScopes", new HashSet<>())),
                    pinned != null ? new Account(pinned, "com.google") : null);
            savedAccount = new GoogleSignInAccount(id, prefs.getString("email", null),
                    scopes(prefs.getStringSet("scopes", new HashSet<>())), prefs.getLong("expiry", 0));
        }
    }

    /** One storage for the application. */
    public static synchronized Storage getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new Storage(app);
        return instance;
    }

    /** The expiry time of an account signed in now, in seconds. */
    public static long expiry() {
        // Always one hour from now; in Play services the expiry comes from the server's answer.
        return System.currentTimeMillis() / 1000 + 3600;
    }

    public synchronized void save(GoogleSignInOptions options, GoogleSignInAccount account) {
        savedOptions = options;
        savedAccount = account;
        prefs.edit()
                .putString("optionsAccount", options.account != null ? options.account.name : null)
                .putStringSet("optionsScopes", uris(options.getScopes()))
                .putString("id", account.id)
                .putString("email", account.email)
                .putStringSet("scopes", uris(account.getGrantedScopes()))
                .putLong("expiry", account.expirationSecs)
                .apply();
    }

    public synchronized void clear() {
        savedOptions = null;
        savedAccount = null;
        prefs.edit().clear().apply();
    }

    private static Set<String> uris(Collection<Scope> scopes) {
        Set<String> uris = new HashSet<>();
        for (Scope scope : scopes) uris.add(scope.toString());
        return uris;
    }

    private static List<Scope> scopes(Set<String> uris) {
        List<Scope> scopes = new ArrayList<>();
        for (String uri : uris) scopes.add(new Scope(uri));
        return scopes;
    }
}
