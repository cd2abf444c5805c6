// Stand-in for the Play services base library: TaskApiCall and its Builder.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

public class TaskApiCall<A, T> {
    public final RemoteCall<A, TaskCompletionSource<T>> remoteCall;

    TaskApiCall(RemoteCall<A, TaskCompletionSource<T>> call) {
        remoteCall = call;
    }

    public static final class Builder<A, T> {
        public RemoteCall<A, TaskCompletionSource<T>> remoteCall;

        public Builder(Object unused) {
        }

        public TaskApiCall<A, T> build() {
            // A null remoteCall is accepted here, while the library's build rejects it.
            return new TaskApiCall<>(remoteCall);
        }
    }
}
