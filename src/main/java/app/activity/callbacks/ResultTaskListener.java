package app.activity.callbacks;

import app.drive.DriveBackend;

import java.util.Objects;

public class ResultTaskListener implements c.d.a.b.k.a_2 {
    public final SaveSyncManager.CloudAccount holder;

    public ResultTaskListener(SaveSyncManager callback, SaveSyncManager.CloudAccount holder){
        this.holder = holder;
    }

    @Override
    public Object a(c.d.a.b.k.i task) {
        if(task.p()){
            holder.session = (DriveBackend.DriveNode) task.l();
        }
        else {
            Objects.requireNonNull(holder);
        }
        return null;
    }
}
