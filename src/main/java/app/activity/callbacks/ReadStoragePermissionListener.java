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
    public final boolean onResult(FeralCommonDialog dialog, int i, int extra, Object[] args) {
        FeralGameActivity feralGameActivity = this.activity;
        Objects.requireNonNull(feralGameActivity);
        if (i != 1) {
            if (i == 2) {
                System.exit(0);
            }
        } else {
            if (feralGameActivity.ensurePermission("android.permission.READ_EXTERNAL_STORAGE", 1, "RequestedRead")
                    && feralGameActivity.googlePlay.verifyExpansionFiles()) {
                feralGameActivity.runNextStartupTask();
            }
            feralGameActivity.getPreferences().edit().putBoolean("RequestedRead", true).apply();
        }
        return false;
    }
}
