// Stand-in for the Play services Task library: Task.
package c.d.a.b.k;

import java.util.concurrent.Executor;

public abstract class i<TResult> {
    /** addOnCompleteListener on the main thread; the returned task completes after the listener ran. */
    public abstract i<TResult> c(d_2<TResult> listener);

    /** addOnFailureListener on the main thread. */
    public abstract i<TResult> d(e_2 listener);

    /** continueWith on the main thread. */
    public abstract <R> i<R> g(a_2<TResult, R> continuation);

    /** continueWithTask on the main thread. */
    public abstract <R> i<R> i(a_2<TResult, i<R>> continuation);

    /** getException. */
    public abstract Exception k();

    /** getResult. */
    public abstract TResult l();

    /** isSuccessful. */
    public abstract boolean p();

    /** addOnCompleteListener(executor, listener). */
    public abstract i<TResult> r(Executor executor, d_2<TResult> listener);
}
