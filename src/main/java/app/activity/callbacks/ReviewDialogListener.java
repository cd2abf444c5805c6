/*
 * Answers the review prompt by opening the store's details page for this app's own package name,
 * so the same code points at whichever package it is built into.
 */
package app.activity.callbacks;

import android.content.Intent;
import android.net.Uri;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * Result of the leave-a-review dialog: button 1 (Yes) opens the game's store page, button 2
 * (Cancel) does nothing. Either way the dialog closes.
 */
public final class ReviewDialogListener implements FeralCommonDialog.ResultCallback {
    public final FeralGameActivity activity;

    public ReviewDialogListener(FeralGameActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public final boolean onResult(FeralCommonDialog dialog, int button, int result, Object[] values) {
        // Any other button value, not only 2, returns without doing anything.
        if (button == 1) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        }
        return false;
    }
}
