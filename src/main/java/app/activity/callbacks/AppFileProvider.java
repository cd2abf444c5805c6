package app.activity.callbacks;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppFileProvider extends FileProvider {
    public static Uri getUri(Context context, File file){
        try {
            return FileProvider.getPathStrategy(context, context.getPackageName() + ".FileProvider").getUriForFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File getCacheSubdirectory(Context context, int type){
        File subdirectory;
        switch (type){
            case 0:
                subdirectory = new File(context.getCacheDir(), "email_attachments");
                break;
            case 1:
                subdirectory = new File(context.getCacheDir(), "shared_contents");
                break;
            case 2:
                subdirectory = new File(context.getCacheDir(), "internal_sync");
                break;
            default:
                subdirectory = null;
        }

        if (subdirectory != null && (subdirectory.exists() || subdirectory.mkdirs())) {
            return subdirectory;
        } else {
            if (subdirectory != null)
                subdirectory.getAbsolutePath();
        }
        return null;
    }
}
