// Stand-in for the Play services sign-in library: the silent sign-in call.
package c.d.a.b.a.e.d.d;

import android.content.Context;

import c.d.a.b.a.e.d.c_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;

public class j extends c.d.a.b.c.m.n.d_2<c_2> {
    private final Context context;
    private final GoogleSignInOptions options;

    public j(c.d.a.b.c.m.d_2 client, Context context, GoogleSignInOptions options) {
        super(client);
        this.context = context;
        this.options = options;
    }

    /** Signs in again the saved account if it is the one asked for and holds every scope asked for. */
    @Override
    public void run() {
        q storage = q.a(context);
        GoogleSignInAccount account;
        synchronized (storage) {
            account = storage.c_4;
        }
        if (account != null && (options.m == null || options.m.equals(account.q()))
                && account.d0().containsAll(options.d0())) {
            GoogleSignInAccount refreshed = new GoogleSignInAccount(account.d, account.f, account.d0(), q.expiry());
            storage.save(options, refreshed);
            g(new c_2(refreshed, Status.c_4));
        } else {
            g(new c_2(null, new Status(4, null)));
        }
    }
}
