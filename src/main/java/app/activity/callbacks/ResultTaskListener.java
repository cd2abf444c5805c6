package app.activity.callbacks;

import app.drive.DriveBackend;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

public class ResultTaskListener implements Continuation {
    public final SaveSyncManager.CloudAccount holder;

    public ResultTaskListener(SaveSyncManager callback, SaveSyncManager.CloudAccount holder){
        this.holder = holder;
    }

    @Override
    public Object then(Task task) {
        if(task.isSuccessful()){
            holder.session = (DriveBackend.DriveNode) task.getResult();
        }
        else {
            Objects.requireNonNull(holder);
        }
        return null;
    }
}
