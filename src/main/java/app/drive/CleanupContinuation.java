package app.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class CleanupContinuation implements Continuation
{
    public final ArrayList children;
    
    public CleanupContinuation(DriveBackend parent, ArrayList children)
    {
        this.children = children;
    }
    
    @Override
    public Object then(Task task)
    {
        // Delete excess folders, once their contents have all moved
        for (int i1 = 1; task.isSuccessful() && i1 < children.size(); ++i1)
        {
            ((DriveBackend.DriveNode)children.get(i1)).deleteRemote();
        }
        
        return null;
    }
}
