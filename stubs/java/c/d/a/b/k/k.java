// Stand-in for the Play services Task library: TaskExecutors.
package c.d.a.b.k;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class k {
    /** Runs on the main thread. */
    public static final Executor a = r -> new Handler(Looper.getMainLooper()).post(r);
}
