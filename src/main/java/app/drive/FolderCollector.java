/*
 * ItemListener used by listSubfolders: each listed Drive folder becomes a DriveFolder whose parent
 * is the queried folder, appended in listing order and not cached.
 */
package app.drive;

import com.google.api.services.drive.model.File;
import java.util.ArrayList;

public class FolderCollector implements DriveStorage.ItemListener
{
    public final DriveStorage.DriveFolder folder;
    public final ArrayList results;
    
    public FolderCollector(DriveStorage.DriveFolder folder, ArrayList out)
    {
        this.folder = folder;
        results = out;
    }
    
    @Override
    public void onItem(File item)
    {
        DriveStorage.DriveFolder entry = folder.storage().
            new DriveFolder(item.getId(), folder, item.getName());
        results.add(entry);
    }
}
