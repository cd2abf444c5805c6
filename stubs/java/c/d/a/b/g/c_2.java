// Stand-in for the Play games library: Games, its scope and GamesOptions.
package c.d.a.b.g;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class c_2 {
    /** The games sign-in scope. */
    public static final Scope d = new Scope("https://www.googleapis.com/auth/games_lite");

    /** GamesOptions. */
    public static final class a_2 {
        /** The signed-in account the games calls run for. */
        public final GoogleSignInAccount j;

        a_2(GoogleSignInAccount account) {
            j = account;
        }

        /** GamesOptions.Builder. */
        public static final class a_3 {
            public GoogleSignInAccount j;
            /** The sdk variant. */
            public int e;

            public a_3(Object unused, Object unusedToo) {
            }

            /** build. */
            public a_2 a() {
                return new a_2(j);
            }
        }
    }
}
