/*
 * Shows a dialog asking the player to leave a review when run, with Yes and Cancel buttons, and
 * hands the player's answer to a ReviewDialogListener built for the same activity.
 */
package app.activity.callbacks;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.gridas.R;

public final class ReviewPromptTask implements Runnable {

	public final FeralGameActivity activity;

	@Override
	public final void run() {
		FeralCommonDialog.showMessage(activity,
			new ReviewDialogListener(activity),
			null,
			activity.getFormattedString(R.string.GenericUI_LeaveReview),
			activity.getResources().getString(R.string.GenericUI_Yes),
			activity.getResources().getString(R.string.GenericUI_Cancel));
	}

	public ReviewPromptTask(FeralGameActivity activity_) {
		activity = activity_;
	}
}
