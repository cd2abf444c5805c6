// Stand-in for the licensing library: APKExpansionPolicy, the licence answer and the expansion files it names.
package c.d.a.d.a;

import android.content.Context;

import java.util.Vector;

public class b_2 {
    static final int LICENSED = 21047;
    static final int NOT_LICENSED = 561;
    static final int RETRY = 2584;

    public final PreferenceObfuscator g;
    /** The expansion file URLs a licensed answer names. */
    public final Vector<String> h = new Vector<>();
    /** The expansion file names a licensed answer names. */
    public final Vector<String> names = new Vector<>();
    private int lastResponse;
    private long validityTimestamp;

    public b_2(Context context, a_2 obfuscator) {
        g = new PreferenceObfuscator(context.getSharedPreferences("c.d.a.d.a.ExpansionPolicy", Context.MODE_PRIVATE), obfuscator);
        lastResponse = Integer.parseInt(g.getString("lastResponse", Integer.toString(RETRY)));
        validityTimestamp = Long.parseLong(g.getString("validityTimestamp", "0"));
    }

    /** getExpansionFileName, null when unknown. */
    public String c(int index) {
        return index < names.size() ? names.elementAt(index) : null;
    }

    /** setRetryUntil. */
    public void f(String value) {
        g.c("retryUntil", value);
    }

    /** setMaxRetries. */
    public void d(String value) {
        g.c("maxRetries", value);
    }

    /** setRetryCount. */
    public void e(long count) {
        g.c("retryCount", Long.toString(count));
    }

    /** setValidityTimestamp. */
    public void g(String value) {
        // A non-number throws here; the library's policy falls back to one minute from now.
        validityTimestamp = Long.parseLong(value);
        g.c("validityTimestamp", value);
    }

    /** Records a server answer. */
    public void processServerResponse(int response) {
        lastResponse = response;
        g.c("lastResponse", Integer.toString(response));
        g.a();
    }

    /** allowAccess: only a licensed answer, until it expires. */
    public boolean a() {
        // RETRY never grants access here; the library allows it before retryUntil within
        // maxRetries.
        return lastResponse == LICENSED && System.currentTimeMillis() <= validityTimestamp;
    }
}
