package app.activity.callbacks;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.FeralCommonDialog;

import java.util.Objects;

public final class WriteStoragePermissionListener implements FeralCommonDialog.ResultCallback {
    public final FeralGameActivity activity;

    public WriteStoragePermissionListener(FeralGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onResult(FeralCommonDialog dialog, int which, int extra, Object[] args) {
        FeralGameActivity feralGameActivity = this.activity;
        Objects.requireNonNull(feralGameActivity);
        if (which != 1) {
            if (which == 2) {
                System.exit(0);
            }
        } else {
            if (feralGameActivity.ensurePermission("android.permission.WRITE_EXTERNAL_STORAGE", 2, "RequestedWrite")) {
                feralGameActivity.googlePlay.startDownload();
            }
            feralGameActivity.getPreferences().edit().putBoolean("RequestedWrite", true).apply();
        }
        return false;
    }
}
