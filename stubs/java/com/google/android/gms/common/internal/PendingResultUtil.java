// Stand-in for the Play services base library: PendingResultUtil's converters.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class PendingResultUtil {
    public interface ResultConverter<R extends Result, T> {
        T convert(R result);
    }

    public interface StatusConverter {
        ApiException convert(Status status);
    }

    public static final StatusConverter TO_API_EXCEPTION = ApiException::new;
}
