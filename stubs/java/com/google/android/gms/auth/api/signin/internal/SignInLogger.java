// Stand-in for the Play services sign-in library: its logger.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.logging.Logger;

public final class SignInLogger {
    public static final Logger LOGGER = new Logger("GoogleSignIn");
}
