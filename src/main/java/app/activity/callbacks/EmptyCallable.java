package app.activity.callbacks;

import java.util.concurrent.Callable;

public class EmptyCallable implements Callable {
    public EmptyCallable(SaveSyncManager saveSyncManager){}

    @Override
    public Object call() {
        return null;
    }
}
