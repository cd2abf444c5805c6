package app.drive;

import c.d.a.b.k.i;

import java.util.ArrayList;

public class SyncResultBuilder implements c.d.a.b.k.a_2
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
    public Object a(i task)
    {
        ArrayList noteTasks = new ArrayList<>();
        
        if (task.p() && task.l() != null)
        {
            // preferredID is read but never used.
            final String preferredID = ((DriveBackend.DriveNode)children.get(0)).name;
            
            for (final DriveBackend.DriveEntry note : (ArrayList<DriveBackend.DriveEntry>)task.l())
            {
                // Every entry of the duplicate folder is moved into root, the kept folder.
                i noteProcess = note.moveTo(root);
                noteTasks.add(noteProcess);
            }
        }
        
        return parent.whenAll(noteTasks);
    }
}
