// Stand-in for the Play services base library: PendingResultUtil's listener that completes a Task.
package c.d.a.b.c.o;

import c.d.a.b.c.m.n.m;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public class f0<R extends Result, T> implements BasePendingResult.StatusListener {
    private final m<R> pending;
    private final TaskCompletionSource<T> completion;
    private final n.a_2<R, T> converter;
    private final n.b_2 statusConverter;

    public f0(m<R> pending, TaskCompletionSource<T> completion, n.a_2<R, T> converter, n.b_2 statusConverter) {
        this.pending = pending;
        this.completion = completion;
        this.converter = converter;
        this.statusConverter = statusConverter;
    }

    @Override
    public void a(Status status) {
        if (status.isSuccess()) {
            completion.setResult(converter.a(pending.a.getResult()));
        } else {
            completion.setException(statusConverter.a(status));
        }
    }
}
