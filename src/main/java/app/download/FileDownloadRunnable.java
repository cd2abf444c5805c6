package app.download;

import c.d.a.d.a.b_2;

import com.belrebex.framework.FeralGameActivity;

import java.io.File;

public class FileDownloadRunnable implements Runnable {
    public final DownloadCallback callback;

    public FileDownloadRunnable(DownloadCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        int i;
        int size = callback.helper.h.size();
        callback.downloader.activity.expansionFileCount = size;
        if (size == 0)
            return;

        i = 0;
        String fileName;
        boolean restart;
        while (i < size)
        {
            fileName = callback.helper.c(i);
            File obbDir = callback.downloader.activity.getObbDir();
            if(!obbDir.isDirectory()){
                obbDir.mkdirs();
            }
            File file = new File(obbDir, fileName);
            if(file.exists()) {
                i++;
                continue;
            }

            // Start downloading the first file that is not present yet
            callback.helper.c(i);
            FeralGameActivity feralGameActivity = callback.downloader.activity;
            b_2 helper = callback.helper;
            String url = i < helper.h.size() ? helper.h.elementAt(i) : null;
            feralGameActivity.downloadingFileIndex = i;
            FeralGameActivity.nativeDownloadURL(url, file.getAbsolutePath());
            break;
        }

        callback.downloader.activity.getGooglePlay().checkExpansionFiles(false);
        restart = callback.downloader.activity.getGooglePlay().obbAvailable;

        if(restart){
            FeralGameActivity activity = this.callback.downloader.activity;
            activity.expansionFileCount = 0;
            activity.hideProgressDialog();
            this.callback.downloader.activity.restartApp();
        }
    }
}
