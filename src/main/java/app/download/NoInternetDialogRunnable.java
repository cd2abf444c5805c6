package app.download;

import android.app.AlertDialog;

import com.belrebex.gridas.R;

public class NoInternetDialogRunnable implements Runnable {
    public final DownloadCallback callback;

    public NoInternetDialogRunnable(DownloadCallback callback){
        this.callback = callback;
    }

    @Override
    public void run()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(callback.downloader.activity);
        builder.setMessage(this.callback.downloader.activity.getResources().getString(R.string.RemoteResources_CheckInternetConnection))
                .setTitle(this.callback.downloader.activity.getResources().getString(R.string.RemoteResources_NoInternetConnection))
                .setCancelable(false).setPositiveButton(this.callback.downloader.activity.getResources().getString(R.string.GenericUI_Continue), new RetryClickListener(this));
        builder.show();
    }
}
