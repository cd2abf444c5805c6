// Stand-in for the Play services sign-in library: GoogleSignInClient.
package c.d.a.b.a.e.d;

import android.app.Activity;
import android.content.Intent;

import c.d.a.b.a.e.d.d.q;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class b_2 extends c.d.a.b.c.m.c_2<GoogleSignInOptions> {
    /** The result converter: a sign-in result to its account. */
    public static final i k = new i();

    public b_2(Activity activity, GoogleSignInOptions options) {
        super(activity, options);
    }

    /** getSignInIntent: the sign-in screen, told the scopes and the pinned account. */
    public Intent e() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : d.d0()) scopes.add(scope.toString());
        return new Intent(a, SignInActivity.class)
                .putStringArrayListExtra(SignInActivity.EXTRA_SCOPES, scopes)
                .putExtra(SignInActivity.EXTRA_ACCOUNT, d.m != null ? d.m.name : null);
    }

    /** signOut: forgets the saved sign-in. */
    public Task<Void> f() {
        q.a(a).clear();
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.task;
    }

    /** The sign-in mode: 4, the sign-in service is present. */
    public int g() {
        return 4;
    }
}
