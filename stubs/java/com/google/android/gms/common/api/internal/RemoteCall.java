// Stand-in for the Play services base library: RemoteCall.
package com.google.android.gms.common.api.internal;

public interface RemoteCall<A, U> {
    void accept(A client, U completion) throws Exception;
}
