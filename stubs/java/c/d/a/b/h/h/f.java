// Stand-in for the Play games library: the "current player" remote call.
package c.d.a.b.h.h;

import c.d.a.b.c.m.c_2;
import c.d.a.b.c.m.n.n;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class f {
    /** The player of the client's account; its id is the account id. Fails with status 4 without the games scope. */
    public static final n<c_2<c.d.a.b.g.c_2.a_2>, TaskCompletionSource<c.d.a.b.g.d_2>> a = (client, completion) -> {
        GoogleSignInAccount account = client.d.j;
        if (account == null || !account.d0().contains(c.d.a.b.g.c_2.d)) {
            completion.setException(new ApiException(new Status(4, null)));
            return;
        }
        String playerId = account.d;
        completion.setResult(() -> playerId);
    };
}
