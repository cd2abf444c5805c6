/*
 * Reads the saved account while holding the sign-in Storage singleton's lock, and gives callers
 * null-tolerant checks to run before they act on an account or an argument.
 */
package app.activity.callbacks;

import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.Storage;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

/**
 * Static helpers for the sign-in code: the last signed-in account, its scopes, and argument checks.
 */
public final class AuthUtils {
    private AuthUtils() {
    }

    /** The account of the last completed sign-in, or null; it may have expired. */
    public static GoogleSignInAccount getLastAccount(Context context) {
        Storage storage = Storage.getInstance(context);
        // While the Storage instance's monitor is held, savedAccount cannot be read in the middle
        // of code that holds the same monitor.
        synchronized (storage) {
            return storage.savedAccount;
        }
    }

    public static boolean hasScope(GoogleSignInAccount account, Scope scope) {
        // A null account counts as having no scopes, so the result is false rather than an
        // exception.
        return account != null && account.getGrantedScopes().contains(scope);
    }

    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    public static String checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    public static boolean isEqual(Object a, Object b) {
        // Two nulls count as equal, a null a with a non-null b does not, and otherwise a's equals
        // decides.
        return a == b || (a != null && a.equals(b));
    }
}
