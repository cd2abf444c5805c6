package app.activity.callbacks;

import com.belrebex.framework.FeralGameActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public class OwnerTaskListener implements Continuation {
    public final SaveSyncManager owner;

    public OwnerTaskListener(SaveSyncManager owner){
        this.owner = owner;
    }

    @Override
    public Object then(Task task) {
        if(!owner.finished){
            owner.reconcileFiles(true);
            if(!owner.conflicted){
                SaveSyncManager.SyncCallback syncCallback = owner.host;
                if(syncCallback != null){
                    ((FeralGameActivity) syncCallback).onBackupFinished(owner.changed);
                }
            }
        }
        return null;
    }
}
