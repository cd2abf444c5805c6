package app.activity.callbacks;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.FeralCommonDialog;

import java.util.Objects;

public final class ReadStoragePermissionListener implements FeralCommonDialog.ResultCallback {
    public final FeralGameActivity activity;

    public ReadStoragePermissionListener(FeralGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onResult(FeralCommonDialog dialog, int button, int extra, Object[] args) {
        Objects.requireNonNull(activity);
        if (button != 1) {
            if (button == 2) {
                System.exit(0);
            }
        } else {
            if (activity.ensurePermission("android.permission.READ_EXTERNAL_STORAGE", 1, "RequestedRead")
                    && activity.googlePlay.verifyExpansionFiles()) {
                activity.runNextStartupTask();
            }
            activity.getPreferences().edit().putBoolean("RequestedRead", true).apply();
        }
        return false;
    }
}
