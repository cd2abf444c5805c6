// Stand-in for the Play games library: Games, its scope and GamesOptions.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Games {
    /** The games sign-in scope. */
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");

    public static final class GamesOptions {
        /** The signed-in account the games calls run for. */
        public final GoogleSignInAccount googleSignInAccount;

        GamesOptions(GoogleSignInAccount account) {
            googleSignInAccount = account;
        }

        public static final class Builder {
            public GoogleSignInAccount googleSignInAccount;
            public int sdkVariant;

            public Builder(Object unused, Object unusedToo) {
            }

            public GamesOptions build() {
                return new GamesOptions(googleSignInAccount);
            }
        }
    }
}
