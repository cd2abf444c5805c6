// Stand-in for Firebase instance id: FirebaseInstanceIdInternal (never present here).
package c.d.d.q.a;

import com.google.android.gms.tasks.Task;

public interface a_2 {
    /** getTokenTask. */
    Task<String> b();
}
