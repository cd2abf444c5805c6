package app.activity.callbacks;

import app.drive.DriveBackend;

public class CallbackPair implements DriveBackend.WriteRequest {
    public final SaveSyncManager callback;
    public final SaveSyncManager.SyncEntry owner;

    public CallbackPair(SaveSyncManager callback, SaveSyncManager.SyncEntry owner){
        this.callback = callback;
        this.owner = owner;
    }
}
