// Stand-in for the Play services Task library: the Task implementation.
package c.d.a.b.k;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class d0<TResult> extends i<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> listeners = new ArrayList<>();

    public d0() {
    }

    public final void setResult(TResult value) {
        if (!trySetResult(value)) throw new IllegalStateException("Task is already complete");
    }

    public final void setException(Exception e) {
        if (!trySetException(e)) throw new IllegalStateException("Task is already complete");
    }

    public final boolean trySetResult(TResult value) {
        return complete(value, null);
    }

    public final boolean trySetException(Exception e) {
        return complete(null, e);
    }

    private boolean complete(TResult value, Exception e) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) return false;
            complete = true;
            result = value;
            exception = e;
            run = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable r : run) r.run();
        return true;
    }

    private void whenComplete(Executor executor, Runnable r) {
        Runnable post = () -> executor.execute(r);
        synchronized (this) {
            if (!complete) {
                listeners.add(post);
                return;
            }
        }
        post.run();
    }

    @Override
    public i<TResult> r(Executor executor, d_2<TResult> listener) {
        whenComplete(executor, () -> listener.a(this));
        return this;
    }

    @Override
    public i<TResult> c(d_2<TResult> listener) {
        d0<TResult> next = new d0<>();
        whenComplete(k.a, () -> {
            try {
                listener.a(this);
            } finally {
                next.complete(result, exception);
            }
        });
        return next;
    }

    @Override
    public i<TResult> d(e_2 listener) {
        whenComplete(k.a, () -> {
            if (exception != null) listener.a(exception);
        });
        return this;
    }

    @Override
    public <R> i<R> g(a_2<TResult, R> continuation) {
        d0<R> next = new d0<>();
        whenComplete(k.a, () -> {
            try {
                next.setResult(continuation.a(this));
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }

    @Override
    public <R> i<R> i(a_2<TResult, i<R>> continuation) {
        d0<R> next = new d0<>();
        whenComplete(k.a, () -> {
            try {
                i<R> inner = continuation.a(this);
                if (inner == null) throw new NullPointerException("Continuation returned null");
                inner.r(Runnable::run, t -> {
                    if (t.p()) next.trySetResult(t.l());
                    else next.trySetException(t.k());
                });
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }

    @Override
    public synchronized Exception k() {
        return exception;
    }

    @Override
    public synchronized TResult l() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    @Override
    public synchronized boolean p() {
        return complete && exception == null;
    }
}
