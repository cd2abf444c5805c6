// Stand-in for the Play services base library: PendingResultUtil's converters.
package c.d.a.b.c.o;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class n {
    /** ResultConverter. */
    public interface a_2<R extends Result, T> {
        T a(R result);
    }

    /** StatusConverter. */
    public interface b_2 {
        ApiException a(Status status);
    }

    public static final b_2 a = ApiException::new;
}
