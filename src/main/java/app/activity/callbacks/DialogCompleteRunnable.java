package app.activity.callbacks;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.FeralCommonDialog;

import java.util.Objects;

public final class DialogCompleteRunnable implements Runnable {
    public final FeralGameActivity activity;
    public final FeralCommonDialog dialog;

    public DialogCompleteRunnable(FeralGameActivity activity, FeralCommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(activity);
        synchronized (FeralGameActivity.dialogLock) {
            FeralGameActivity.nativeDialogComplete(dialog.dialogId, 0, 0, null);
        }
    }
}
