// Stand-in for the Play services base library: GoogleApiClient, which runs API calls in place.
package com.google.android.gms.common.api;

import com.google.android.gms.common.api.internal.ApiMethodImpl;

public class GoogleApiClient {
    public <T extends ApiMethodImpl<?>> T enqueue(T call) {
        // Runs the call at once here; the library sends it to the connected service instead.
        call.run();
        return call;
    }
}
