/*
 * A Callable whose call returns null and whose constructor ignores its argument, giving a task
 * that just completes.
 */
package app.drive;

import com.google.android.gms.tasks.Continuation;

import java.util.concurrent.Callable;

public class NoOpCallable implements Callable
{
    public NoOpCallable(Continuation placeholder)
    {
    }
    
    @Override
    public Object call()
    {
        // No-op
        return null;
    }
}
