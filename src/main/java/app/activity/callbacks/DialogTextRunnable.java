package app.activity.callbacks;

import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.FeralCommonDialog;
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
        int id = this.dialogId;
        String newTitle = this.title;
        String newMessage = this.message;
        String newFooter = this.footer;
        byte[] keyBytes = FeralGameActivity.sessionKeyBytes;
        CommonDialogFragment findById = CommonDialogFragment.findById(id);
        if (findById != null) {
            if (newTitle != null) {
                findById.title = newTitle;
                TextView titleView = findById.titleText;
                if (titleView != null) {
                    findById.setTextOrHide(titleView, newTitle);
                }
            }
            if (newMessage != null) {
                findById.message = newMessage;
                TextView messageView = findById.messageText;
                if (messageView != null) {
                    findById.setTextOrHide(messageView, newMessage);
                }
            }
            if (newFooter != null) {
                findById.explanation = newFooter;
                TextView explanationView = findById.explanationText;
                if (explanationView != null) {
                    findById.setTextOrHide(explanationView, newFooter);
                    findById.updatePadding();
                }
            }
        }
    }
}
