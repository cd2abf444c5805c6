package app.drive;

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
    public void onItem(c.d.b.b.a.c.a_2 item)
    {
        item.g();
        DriveStorage.DriveFolder entry = folder.storage().
            new DriveFolder(item.j(), folder, item.k());
        results.add(entry);
    }
}
