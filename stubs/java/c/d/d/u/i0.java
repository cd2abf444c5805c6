// Stand-in for Firebase Cloud Messaging: RemoteMessage.
package c.d.d.u;

import android.os.Bundle;

import java.util.Map;

public class i0 {
    public Bundle c_4;
    public Map<String, String> d;
    public a_2 e;

    public i0(Bundle bundle) {
        c_4 = bundle;
    }

    /** RemoteMessage.Notification. */
    public static class a_2 {
        public String a;
        public String b;

        public a_2(f0 params, Object unused) {
            a = params.a("gcm.n.title");
            b = params.a("gcm.n.body");
        }
    }
}
