// Stand-in for the Play services base library: BasePendingResult, a result that arrives once.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePendingResult<R extends Result> {
    /** StatusListener: told the status once the result is set. */
    public interface StatusListener {
        void a(Status status);
    }

    private R result;
    private final List<StatusListener> listeners = new ArrayList<>();

    protected BasePendingResult(c.d.a.b.c.m.d_2 client) {
    }

    /** setResult. */
    public final void g(R value) {
        List<StatusListener> run;
        synchronized (this) {
            if (result != null) throw new IllegalStateException("Result has already been set");
            result = value;
            run = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (StatusListener listener : run) listener.a(value.getStatus());
    }

    /** addStatusListener: fires at once when the result is already set. */
    public final void c(StatusListener listener) {
        R value;
        synchronized (this) {
            value = result;
            if (value == null) {
                listeners.add(listener);
                return;
            }
        }
        listener.a(value.getStatus());
    }

    public final synchronized R getResult() {
        return result;
    }
}
