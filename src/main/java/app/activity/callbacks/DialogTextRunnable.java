package app.activity.callbacks;

import android.widget.TextView;

import app.dialog.CommonDialogFragment;

public final class DialogTextRunnable implements Runnable {
    public final int dialogId;
    public final String title;
    public final String message;
    public final String footer;

    public DialogTextRunnable(int dialogId, String title, String message, String footer) {
        this.dialogId = dialogId;
        this.title = title;
        this.message = message;
        this.footer = footer;
    }

    @Override
    public final void run() {
        CommonDialogFragment dialog = CommonDialogFragment.findById(dialogId);
        if (dialog != null) {
            if (title != null) {
                dialog.title = title;
                TextView titleView = dialog.titleText;
                if (titleView != null) {
                    dialog.setTextOrHide(titleView, title);
                }
            }
            if (message != null) {
                dialog.message = message;
                TextView messageView = dialog.messageText;
                if (messageView != null) {
                    dialog.setTextOrHide(messageView, message);
                }
            }
            if (footer != null) {
                dialog.explanation = footer;
                TextView explanationView = dialog.explanationText;
                if (explanationView != null) {
                    dialog.setTextOrHide(explanationView, footer);
                    dialog.updatePadding();
                }
            }
        }
    }
}
