// Stand-in for the Play services sign-in library: the converter from a sign-in result to its account.
package c.d.a.b.a.e.d;

import c.d.a.b.c.o.n;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class i implements n.a_2<c_2, GoogleSignInAccount> {
    @Override
    public GoogleSignInAccount a(c_2 result) {
        return result.account;
    }
}
