package app.activity.callbacks;

import com.belrebex.framework.FeralGameActivity;

public class OwnerTaskListener implements c.d.a.b.k.a_2 {
    public final SaveSyncManager owner;

    public OwnerTaskListener(SaveSyncManager owner){
        this.owner = owner;
    }

    @Override
    public Object a(c.d.a.b.k.i task) {
        if(!owner.finished){
            owner.reconcileFiles(true);
            SaveSyncManager saveSyncManager = owner;
            if(!saveSyncManager.conflicted){
                SaveSyncManager.SyncCallback syncCallback = saveSyncManager.host;
                if(syncCallback != null){
                    ((FeralGameActivity) syncCallback).onBackupFinished(saveSyncManager.changed);
                }
            }
        }
        return null;
    }
}
