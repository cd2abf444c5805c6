// Stand-in for the Play services Task library: Task.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {
    /** addOnCompleteListener on the main thread; the returned task completes after the listener ran. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** addOnFailureListener on the main thread. */
    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    /** continueWith on the main thread. */
    public abstract <R> Task<R> continueWith(Continuation<TResult, R> continuation);

    /** continueWithTask on the main thread. */
    public abstract <R> Task<R> continueWithTask(Continuation<TResult, Task<R>> continuation);

    public abstract Exception getException();

    public abstract TResult getResult();

    public abstract boolean isSuccessful();

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);
}
