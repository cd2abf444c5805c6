// Stand-in for the Play services base library: ApiMethodImpl, a call that finishes with g(result).
package c.d.a.b.c.m.n;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BasePendingResult;

public abstract class d_2<R extends Result> extends BasePendingResult<R> {
    protected d_2(c.d.a.b.c.m.d_2 client) {
        super(client);
    }

    /** Does the call and sets its result. */
    public abstract void run();
}
