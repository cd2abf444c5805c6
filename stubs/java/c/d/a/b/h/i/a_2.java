// Stand-in for the Play Billing library (4.0): BillingHelper (bundle reading and logging).
package c.d.a.b.h.i;

import android.os.Bundle;
import android.util.Log;

public final class a_2 {
    /** Response code of a bundle: 0 when absent, 6 (ERROR) when there is none or it is not an int. */
    public static int a(Bundle bundle, String tag) {
        if (bundle == null) return 6;
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) return 0;
        // A Long code gives 6 here, whereas Play Billing's helper takes its int value.
        return code instanceof Integer ? (Integer) code : 6;
    }

    /** Debug message of a bundle, "" when there is none. */
    public static String d(Bundle bundle, String tag) {
        Object message = bundle == null ? null : bundle.get("DEBUG_MESSAGE");
        return message instanceof String ? (String) message : "";
    }

    public static void e(String tag, String message) {
        Log.v(tag, message);
    }

    public static void f(String tag, String message) {
        Log.w(tag, message);
    }
}
