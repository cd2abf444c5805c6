// Stand-in for the Play services base library: OptionalPendingResultImpl.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Result;

public class OptionalPendingResultImpl<R extends Result> {
    public final BasePendingResult<R> result;

    public OptionalPendingResultImpl(BasePendingResult<R> result) {
        this.result = result;
    }
}
