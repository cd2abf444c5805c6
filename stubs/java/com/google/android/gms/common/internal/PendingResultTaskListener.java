// Stand-in for the Play services base library: PendingResultUtil's listener that completes a Task.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.OptionalPendingResultImpl;
import com.google.android.gms.tasks.TaskCompletionSource;

public class PendingResultTaskListener<R extends Result, T> implements BasePendingResult.StatusListener {
    private final OptionalPendingResultImpl<R> pending;
    private final TaskCompletionSource<T> completion;
    private final PendingResultUtil.ResultConverter<R, T> converter;
    private final PendingResultUtil.StatusConverter statusConverter;

    public PendingResultTaskListener(OptionalPendingResultImpl<R> pending, TaskCompletionSource<T> completion,
            PendingResultUtil.ResultConverter<R, T> converter, PendingResultUtil.StatusConverter statusConverter) {
        this.pending = pending;
        this.completion = completion;
        this.converter = converter;
        this.statusConverter = statusConverter;
    }

    @Override
    public void onComplete(Status status) {
        if (status.isSuccess()) {
            completion.setResult(converter.convert(pending.result.getResult()));
        } else {
            completion.setException(statusConverter.convert(status));
        }
    }
}
