package app.download;

import android.content.DialogInterface;

public class RetryClickListener implements DialogInterface.OnClickListener {
    public final NoInternetDialogRunnable runnable;

    public RetryClickListener(NoInternetDialogRunnable runnable){
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog_interface, int which)
    {
        this.runnable.callback.downloader.startExpansionDownload();
    }
}
