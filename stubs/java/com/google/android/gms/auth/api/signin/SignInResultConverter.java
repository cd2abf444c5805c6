// Stand-in for the Play services sign-in library: the converter from a sign-in result to its account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.internal.PendingResultUtil;

public final class SignInResultConverter implements PendingResultUtil.ResultConverter<GoogleSignInResult, GoogleSignInAccount> {
    @Override
    public GoogleSignInAccount convert(GoogleSignInResult result) {
        return result.account;
    }
}
