package app.drive;

import java.util.concurrent.Callable;

public class NoOpCallable implements Callable
{
    public NoOpCallable(c.d.a.b.k.a_2 placeholder)
    {
    }
    
    @Override
    public Object call()
    {
        // No-op
        return null;
    }
}
