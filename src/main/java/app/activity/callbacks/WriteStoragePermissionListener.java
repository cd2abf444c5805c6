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
        Objects.requireNonNull(activity);
        if (which != 1) {
            if (which == 2) {
                System.exit(0);
            }
        } else {
            if (activity.ensurePermission("android.permission.WRITE_EXTERNAL_STORAGE", 2, "RequestedWrite")) {
                activity.googlePlay.startDownload();
            }
            activity.getPreferences().edit().putBoolean("RequestedWrite", true).apply();
        }
        return false;
    }
}
