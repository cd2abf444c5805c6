/*
 * A failure listener that takes no action: both its constructor and onFailure ignore their
 * arguments.
 */
package app.drive;

import com.google.android.gms.tasks.OnFailureListener;

public class ErrorLogger implements OnFailureListener
{
    public ErrorLogger(DriveBackend parent)
    {
    }
    
    @Override
    public void onFailure(Exception ex)
    {
    }
}
