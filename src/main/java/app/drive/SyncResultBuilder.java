/*
 * Continuation chained in resolve after a duplicate folder's children are listed. When the listing
 * succeeds with a non-null list, it moves every listed entry into the kept node. It returns a task
 * that completes once all those moves have; a failed or null listing gives whenAll over an empty
 * list.
 */
package app.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class SyncResultBuilder implements Continuation
{
    public final DriveBackend parent;
    public final ArrayList children;
    public final DriveBackend.DriveNode root;
    
    public SyncResultBuilder(DriveBackend parent, ArrayList children, DriveBackend.DriveNode newRoot)
    {
        this.parent = parent;
        this.children = children;
        root = newRoot;
    }
    
    @Override
    public Object then(Task task)
    {
        ArrayList noteTasks = new ArrayList<>();
        
        if (task.isSuccessful() && task.getResult() != null)
        {
            final String preferredID = ((DriveBackend.DriveNode)children.get(0)).name;
            
            for (final DriveBackend.DriveEntry note : (ArrayList<DriveBackend.DriveEntry>)task.getResult())
            {
                Task noteProcess = note.moveTo(root);
                noteTasks.add(noteProcess);
            }
        }
        
        return parent.whenAll(noteTasks);
    }
}
