// Stand-in for the Play services base library: OptionalPendingResultImpl.
package c.d.a.b.c.m.n;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BasePendingResult;

public class m<R extends Result> {
    public final BasePendingResult<R> a;

    public m(BasePendingResult<R> result) {
        a = result;
    }
}
