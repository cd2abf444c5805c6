// Stand-in for the Play services sign-in library: GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;

public class GoogleSignInClient extends GoogleApi<GoogleSignInOptions> {
    /** The result converter: a sign-in result to its account. */
    public static final SignInResultConverter RESULT_CONVERTER = new SignInResultConverter();

    public GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        super(activity, options);
    }

    /** The sign-in screen, told the scopes and the pinned account. */
    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.getScopes()) scopes.add(scope.toString());
        return new Intent(context, SignInActivity.class)
                .putStringArrayListExtra(SignInActivity.EXTRA_SCOPES, scopes)
                .putExtra(SignInActivity.EXTRA_ACCOUNT, options.account != null ? options.account.name : null);
    }

    /** Forgets the saved sign-in. */
    public Task<Void> signOut() {
        Storage.getInstance(context).clear();
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.task;
    }

    /** The sign-in mode: 4, the sign-in service is present. */
    public int getSignInMode() {
        // Fixed here; the library picks the mode from the Play services the device has.
        return 4;
    }
}
