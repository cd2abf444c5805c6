// Stand-in for the Play services base library: GoogleApi, the base of the API clients.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class GoogleApi<O> {
    public final Context context;
    public final O options;
    public final GoogleApiClient apiClient = new GoogleApiClient();

    protected GoogleApi(Context context, O options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    /** doRead (0) / doWrite (1): runs the call's remote call with this client. */
    @SuppressWarnings("unchecked")
    public <A, T> Task<T> doApiCall(int method, TaskApiCall<A, T> call) {
        TaskCompletionSource<T> completion = new TaskCompletionSource<>();
        try {
            // Runs at once on the caller's thread; Play services runs it later on its own client.
            call.remoteCall.accept((A) this, completion);
        } catch (Exception e) {
            completion.trySetException(e);
        }
        return completion.task;
    }
}
