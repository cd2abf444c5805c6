package app.drive;

import c.d.a.b.k.i;

import java.util.ArrayList;

public class CleanupContinuation implements c.d.a.b.k.a_2
{
    public final ArrayList children;
    
    public CleanupContinuation(DriveBackend parent, ArrayList children)
    {
        this.children = children;
    }
    
    @Override
    public Object a(i task)
    {
        // Delete excess folders, once their contents have all moved
        for (int i1 = 1; task.p() && i1 < children.size(); ++i1)
        {
            ((DriveBackend.DriveNode)children.get(i1)).deleteRemote();
        }
        
        return null;
    }
}
