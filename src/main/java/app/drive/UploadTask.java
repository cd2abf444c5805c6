/*
 * Callable that creates a Drive file from the given metadata and content. It then records the new
 * id on the DriveFile and caches the file in its parent folder under its saveType and name.
 */
package app.drive;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public class UploadTask implements Callable
{
    public final DriveStorage.DriveFile file;
    public final File metadata;
    public final FileContent content;
    
    public UploadTask(DriveStorage.DriveFile file, File metadata, FileContent content)
    {
        this.file = file;
        this.metadata = metadata;
        this.content = content;
    }
    
    @Override
    public Object call() throws IOException
    {
        try
        {
            File result = file.storage().drive.new Files().
                new Create(metadata, content).execute();
            
            // The id is set before caching, so the cached entry already points to the new remote
            // file.
            file.fileId = result.getId();
            file.parent.putChild(file.saveType, file.name, file);
        }
        catch (IOException e)
        {
            // The task fails, so the failed upload is not reported as done.
            e.printStackTrace();
            throw e;
        }
        
        return null;
    }
}
