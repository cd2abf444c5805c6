package app.activity.callbacks;

import java.util.concurrent.Callable;

public class EmptyCallable implements Callable {
    public EmptyCallable(SyncTaskFactory syncTaskFactory){}

    @Override
    public Object call() {
        return null;
    }
}
