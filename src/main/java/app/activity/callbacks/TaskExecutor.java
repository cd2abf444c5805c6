/*
 * Pairs an executor with Task types that complete themselves: every ExecutorTask stores either the
 * value of its work or the exception that work threw. RunnableTask and CallableTask do their work
 * when the executor runs them. WhenAllTask and ContinuationTask instead add completion listeners
 * to other tasks and finish from inside those listeners, which run on the stored executor.
 */
package app.activity.callbacks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskImpl;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on one executor and builds tasks completed from that executor. A null executor
 * means the shared background thread.
 */
public class TaskExecutor {
    /**
     * Built on first use and kept for the life of the process; every TaskExecutor given null
     * shares it, so all their work runs one job at a time in submission order.
     */
    private static ExecutorService sharedExecutor;

    public final ExecutorService executor;

    public TaskExecutor(ExecutorService executor_) {
        executor = (executor_ != null) ? executor_ : shared();
    }

    /**
     * synchronized so that two threads creating their first TaskExecutors at the same moment still
     * get one shared executor.
     */
    private static synchronized ExecutorService shared() {
        if (sharedExecutor == null) {
            sharedExecutor = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "TaskExecutor");
                thread.setDaemon(true);
                return thread;
            });
        }
        return sharedExecutor;
    }

    public void execute(Runnable runnable) {
        executor.submit(new RunnableTask(executor, runnable));
    }

    public static abstract class ExecutorTask<T> extends TaskImpl<T> {
        public final ExecutorService executor;

        public ExecutorTask(ExecutorService executor_) {
            executor = executor_;
        }

        protected final void completeWith(Callable<T> work) {
            try {
                // Only Exception is caught; an Error thrown by the work escapes run and leaves the
                // task uncompleted.
                setResult(work.call());
            } catch (Exception e) {
                setException(e);
            }
        }
    }

    public static class CallableTask<T> extends ExecutorTask<T> implements Runnable {
        public final Callable<T> callable;

        public CallableTask(ExecutorService executor_, Callable<T> callable_) {
            super(executor_);
            callable = callable_;
        }

        @Override
        public void run() {
            completeWith(callable);
        }
    }

    public static class RunnableTask extends ExecutorTask<Void> implements Runnable {
        public final Runnable body;

        public RunnableTask(ExecutorService executor_, Runnable body_) {
            super(executor_);
            body = body_;
        }

        @Override
        public void run() {
            completeWith(() -> {
                body.run();
                return null;
            });
        }
    }

    /** Completes once every task has completed, failing with the first failure. */
    public static class WhenAllTask extends ExecutorTask<Void> {
        public WhenAllTask(ExecutorService executor_, Collection<? extends Task> tasks) {
            super(executor_);
            // Each task's listener decrements once, so the count reaches 0 exactly when the last
            // task completes, in whatever order they finish.
            final AtomicInteger remaining = new AtomicInteger(tasks.size());
            // With no tasks no listener is ever added, so this is the only place an empty
            // collection can complete.
            if (tasks.isEmpty()) {
                setResult(null);
            }
            for (Task<?> task : tasks) {
                task.addOnCompleteListener(executor, t -> {
                    if (remaining.decrementAndGet() == 0) {
                        Exception failure = null;
                        for (Task<?> each : tasks) {
                            // Scans in collection order and keeps the first failed task's
                            // exception; if tasks 2 and 3 both failed, task 2's exception is
                            // reported.
                            if (failure == null && !each.isSuccessful()) failure = each.getException();
                        }
                        if (failure != null) setException(failure);
                        else setResult(null);
                    }
                });
            }
        }
    }

    /** Runs the continuation on the executor once the antecedent has completed. */
    public static class ContinuationTask<T, R> extends ExecutorTask<R> {
        public ContinuationTask(ExecutorService executor_, Task<T> antecedent, Continuation<T, R> continuation) {
            super(executor_);
            // The continuation gets the antecedent itself, whether it succeeded or failed, and
            // anything it throws becomes this task's failure.
            antecedent.addOnCompleteListener(executor, t -> completeWith(() -> continuation.then(t)));
        }
    }
}
