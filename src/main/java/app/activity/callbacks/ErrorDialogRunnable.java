/*
 * Given the activity and an error code, run puts up a two-button message about the expansion data.
 * The code picks both the texts and the listener that receives the answer, so each error leads to
 * its own permission request.
 */
package app.activity.callbacks;

import android.content.res.Resources;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.gridas.R;

/**
 * Shows the expansion data error for code 1 (data unreadable: ask to read storage, then check
 * again) or code 2 (data missing: ask to write storage, then download). The second button quits.
 */
public final class ErrorDialogRunnable implements Runnable {
    public final FeralGameActivity activity;
    public final int code;

    public ErrorDialogRunnable(FeralGameActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void run() {
        Resources resources = activity.getResources();
        // Every code other than 1, not only 2, takes the missing-data branch.
        if (code == 1) {
            // Continue and Quit are passed as the first and second button texts, and the listener,
            // built with the activity, gets the button that was pressed.
            FeralCommonDialog.showMessage(activity, new ReadStoragePermissionListener(activity),
                    resources.getString(R.string.ExpansionError_Unreadable_Title),
                    resources.getString(R.string.ExpansionError_Unreadable_Body),
                    resources.getString(R.string.GenericUI_Continue), resources.getString(R.string.GenericUI_Quit));
        } else {
            FeralCommonDialog.showMessage(activity, new WriteStoragePermissionListener(activity),
                    resources.getString(R.string.ExpansionError_Missing_Title),
                    resources.getString(R.string.ExpansionError_Missing_Body),
                    resources.getString(R.string.GenericUI_Continue), resources.getString(R.string.GenericUI_Quit));
        }
    }
}
