// Stand-in for the Play services base library: a pending result that is set at once by its maker.
package c.d.a.b.c.m;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BasePendingResult;

public class g<R extends Result> extends BasePendingResult<R> {
    public g(d_2 client) {
        super(client);
    }
}
