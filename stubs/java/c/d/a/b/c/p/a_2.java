// Stand-in for the Play services base library: Logger, debug logging under a tag.
package c.d.a.b.c.p;

import android.util.Log;

public class a_2 {
    private final String tag;

    public a_2(String tag) {
        this.tag = tag;
    }

    public void a(String message) {
        Log.d(tag, message);
    }
}
