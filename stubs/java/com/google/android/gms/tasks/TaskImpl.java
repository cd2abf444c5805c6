// Stand-in for the Play services Task library: the Task implementation.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TaskImpl<TResult> extends Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> listeners = new ArrayList<>();

    public TaskImpl() {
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
    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        whenComplete(executor, () -> listener.onComplete(this));
        return this;
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // The library returns this same task, but here the caller gets a new one.
        TaskImpl<TResult> next = new TaskImpl<>();
        whenComplete(TaskExecutors.MAIN_THREAD, () -> {
            try {
                listener.onComplete(this);
            } finally {
                next.complete(result, exception);
            }
        });
        return next;
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        whenComplete(TaskExecutors.MAIN_THREAD, () -> {
            if (exception != null) listener.onFailure(exception);
        });
        return this;
    }

    @Override
    public <R> Task<R> continueWith(Continuation<TResult, R> continuation) {
        TaskImpl<R> next = new TaskImpl<>();
        whenComplete(TaskExecutors.MAIN_THREAD, () -> {
            try {
                next.setResult(continuation.then(this));
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<TResult, Task<R>> continuation) {
        TaskImpl<R> next = new TaskImpl<>();
        whenComplete(TaskExecutors.MAIN_THREAD, () -> {
            try {
                Task<R> inner = continuation.then(this);
                if (inner == null) throw new NullPointerException("Continuation returned null");
                inner.addOnCompleteListener(Runnable::run, t -> {
                    if (t.isSuccessful()) next.trySetResult(t.getResult());
                    else next.trySetException(t.getException());
                });
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    @Override
    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }
}
