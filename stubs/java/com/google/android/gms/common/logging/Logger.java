// Stand-in for the Play services base library: Logger, debug logging under a tag.
package com.google.android.gms.common.logging;

import android.util.Log;

public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        // Always logs here; the library logs only when the tag is loggable at debug level.
        Log.d(tag, message);
    }
}
