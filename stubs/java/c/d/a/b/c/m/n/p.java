// Stand-in for the Play services base library: TaskApiCall and its Builder.
package c.d.a.b.c.m.n;

import com.google.android.gms.tasks.TaskCompletionSource;

public class p<A, T> {
    public final n<A, TaskCompletionSource<T>> a;

    p(n<A, TaskCompletionSource<T>> call) {
        a = call;
    }

    /** Builder. */
    public static final class a_2<A, T> {
        public n<A, TaskCompletionSource<T>> a;

        public a_2(Object unused) {
        }

        /** build. */
        public p<A, T> a() {
            return new p<>(a);
        }
    }
}
