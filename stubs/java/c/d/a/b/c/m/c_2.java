// Stand-in for the Play services base library: GoogleApi, the base of the API clients.
package c.d.a.b.c.m;

import android.content.Context;

import c.d.a.b.c.m.n.p;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class c_2<O> {
    public final Context a;
    public final O d;
    public final d_2 h = new d_2();

    protected c_2(Context context, O options) {
        a = context.getApplicationContext();
        d = options;
    }

    /** doRead (0) / doWrite (1): runs the call's remote call with this client. */
    @SuppressWarnings("unchecked")
    public <A, T> Task<T> c(int method, p<A, T> call) {
        TaskCompletionSource<T> completion = new TaskCompletionSource<>();
        try {
            call.a.a((A) this, completion);
        } catch (Exception e) {
            completion.trySetException(e);
        }
        return completion.task;
    }
}
