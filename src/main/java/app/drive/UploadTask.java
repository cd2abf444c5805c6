package app.drive;

import java.io.IOException;
import java.util.concurrent.Callable;

public class UploadTask implements Callable
{
    public final DriveStorage.DriveFile file;
    public final c.d.b.b.a.c.a_2 metadata;
    public final c.d.b.a.b.e_2 content;
    
    public UploadTask(DriveStorage.DriveFile file, c.d.b.b.a.c.a_2 metadata, c.d.b.a.b.e_2 content)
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
            // Blocking upload; must run on the executor, not the UI thread.
            c.d.b.b.a.c.a_2 result = file.storage().drive.new b_2().
                new a_3(metadata, content).f();
            
            metadata.g();
            // The file is cached under its key only after Drive returns the new id.
            file.fileId = result.j();
            file.parent.putChild(file.mimeType, file.appProperties, file);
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
