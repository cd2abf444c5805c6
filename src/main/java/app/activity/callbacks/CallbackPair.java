package app.activity.callbacks;

import app.drive.DriveBackend;

public class CallbackPair implements DriveBackend.WriteRequest {
    public final SaveSyncManager manager;
    public final SaveSyncManager.SyncEntry entry;

    public CallbackPair(SaveSyncManager manager, SaveSyncManager.SyncEntry entry){
        this.manager = manager;
        this.entry = entry;
    }
}
