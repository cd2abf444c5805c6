// Stand-in for the Play games library: a remote call that forwards to another.
package com.google.android.gms.internal.games;

import com.google.android.gms.common.api.internal.RemoteCall;

public class ForwardingRemoteCall<A, U> implements RemoteCall<A, U> {
    private final RemoteCall<A, U> call;

    public ForwardingRemoteCall(RemoteCall<A, U> call) {
        this.call = call;
    }

    @Override
    public void accept(A client, U completion) throws Exception {
        call.accept(client, completion);
    }
}
