/*
 * Continuation run after every duplicate folder's contents have been moved. Only if that combined
 * task succeeded, it deletes each listed folder except the first, which resolve kept, and it does
 * not wait for the deletions.
 */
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
        for (int i = 1; task.isSuccessful() && i < children.size(); ++i)
        {
            ((DriveBackend.DriveNode)children.get(i)).deleteRemote();
        }
        
        return null;
    }
}
