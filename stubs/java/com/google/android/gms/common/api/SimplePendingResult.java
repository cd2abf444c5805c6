// Stand-in for the Play services base library: a pending result that is set at once by its maker.
package com.google.android.gms.common.api;

import com.google.android.gms.common.api.internal.BasePendingResult;

public class SimplePendingResult<R extends Result> extends BasePendingResult<R> {
    public SimplePendingResult(GoogleApiClient client) {
        super(client);
    }
}
