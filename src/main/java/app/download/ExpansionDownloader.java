package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import c.d.a.d.a.b_2;
import c.d.a.d.a.c_2;
import c.d.a.d.a.e_2;
import c.d.a.d.a.f;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.downloader.GoogleDownloaderService;

public class ExpansionDownloader extends GoogleDownloaderService {
    public FeralGameActivity activity;

    public void startExpansionDownload() {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        b_2 helper = new b_2(activity, new c.d.a.d.a.a_2(salt, activity.getPackageName(), deviceId));
        helper.g.c("lastResponse", Integer.toString(2584));
        helper.f("0");
        helper.d("0");
        helper.e(Long.parseLong("0"));
        helper.g("0");
        helper.g.a();

        c_2 checker = new c_2(activity, helper, publicKey);
        DownloadCallback callback = new DownloadCallback(this, helper);

        synchronized (checker) {
            if (checker.e.a()) {
                callback.a(21047);
            } else {
                e_2 new_check = new e_2(checker.e, new f(), callback, c_2.a.nextInt(), checker.g, checker.h);
                if (checker.b == null) {
                    try {
                        if (checker.d.bindService((new Intent(new String(c.d.a.d.a.l.a_2.a("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U="))))
                                .setPackage(new String(c.d.a.d.a.l.a_2.a("Y29tLmFuZHJvaWQudmVuZGluZw=="))), checker, Context.BIND_AUTO_CREATE)) {
                            checker.j_2.offer(new_check);
                        } else {
                            checker.b(new_check);
                        }
                    } catch (SecurityException e) {
                        callback.b(6);
                    } catch (c.d.a.d.a.l.b_2 decodeException) {
                        decodeException.printStackTrace();
                    }
                } else {
                    checker.j_2.offer(new_check);
                    checker.c();
                }
            }
        }
    }

    public ExpansionDownloader(Activity activity) {
        this.activity = (FeralGameActivity) activity;
    }
}
