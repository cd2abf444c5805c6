// Stand-in for the Play services base library: BasePendingResult, a result that arrives once.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePendingResult<R extends Result> {
    /** Told the status once the result is set. */
    public interface StatusListener {
        void onComplete(Status status);
    }

    private R result;
    private final List<StatusListener> listeners = new ArrayList<>();

    /**
     * The client is ignored here, while in the library it supplies the looper on which result
     * callbacks are delivered.
     */
    protected BasePendingResult(GoogleApiClient client) {
    }

    public final void setResult(R value) {
        List<StatusListener> run;
        synchronized (this) {
            if (result != null) throw new IllegalStateException("Result has already been set");
            result = value;
            run = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (StatusListener listener : run) listener.onComplete(value.getStatus());
    }

    /** Fires at once when the result is already set. */
    public final void addStatusListener(StatusListener listener) {
        R value;
        synchronized (this) {
            value = result;
            if (value == null) {
                listeners.add(listener);
                return;
            }
        }
        listener.onComplete(value.getStatus());
    }

    public final synchronized R getResult() {
        return result;
    }
}
