// Stand-in for the Play services base library: ApiMethodImpl, a call that finishes with setResult(result).
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

public abstract class ApiMethodImpl<R extends Result> extends BasePendingResult<R> {
    protected ApiMethodImpl(GoogleApiClient client) {
        super(client);
    }

    /** Does the call and sets its result. */
    public abstract void run();
}
