package app.activity.callbacks;

import com.belrebex.framework.FeralGameActivity;

public final class SetReadyRunnable implements Runnable {
    public final FeralGameActivity activity;

    public SetReadyRunnable(FeralGameActivity feralGameActivity) {
        this.activity = feralGameActivity;
    }

    @Override
    public final void run() {
        this.activity.driveSyncNeeded = true;
    }
}
