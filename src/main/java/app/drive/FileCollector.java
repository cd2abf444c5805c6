/*
 * ItemListener used by findChildren: each listed Drive item becomes a DriveFile in the folder,
 * taking its etag and saveType from the ETAG and SAVE_TYPE app properties, and is then cached in
 * the folder and appended to the results.
 */
package app.drive;

import com.google.api.services.drive.model.File;
import java.util.ArrayList;

public class FileCollector implements DriveStorage.ItemListener
{
    public final DriveStorage.DriveFolder folder;
    public final ArrayList results;
    public final String saveType;
    public final String name;
    
    public FileCollector(DriveStorage.DriveFolder folder, ArrayList out, String saveType, String name)
    {
        this.folder = folder;
        this.results = out;
        this.saveType = saveType;
        this.name = name;
    }
    
    @Override
    public void onItem(File item)
    {
        DriveStorage.DriveFile entry = folder.storage().
            new DriveFile(item.getId(), folder, item.getName(),
                item.getAppProperties().get("ETAG"),
                item.getAppProperties().get("SAVE_TYPE"));
        
        // Cached under the item's own type and name, the key a lookup of that file uses.
        folder.putChild(entry.saveType, entry.name, entry);
        // results is the list that findChildren's task returns.
        results.add(entry);
    }
}
