// Stand-in for the Google API client for Android: the account credential (keeps the context and account name).
package c.d.b.a.a.b.a.a.a;

import android.content.Context;

public class a_2 {
    public final Context context;
    /** Account name. */
    public String c_4;

    public a_2(Context context, String scope) {
        this.context = context;
    }
}
