package app.download;

import c.d.a.d.a.b_2;
import c.d.a.d.a.d_2;

public class DownloadCallback implements d_2 {
    public final ExpansionDownloader downloader;
    public final b_2 helper;

    public DownloadCallback(ExpansionDownloader downloader, b_2 helper) {
        this.downloader = downloader;
        this.helper = helper;
    }

    @Override
    public void a(int i) {
        new Thread(new FileDownloadRunnable(this)).start();
    }

    @Override
    public void b(int i) {
        c(0);
    }

    @Override
    public void c(int i) {
        downloader.activity.runWhenResumed(true, new NoInternetDialogRunnable(this));
    }
}
