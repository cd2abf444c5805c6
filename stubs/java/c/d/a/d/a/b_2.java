// Stand-in for the licensing library: APKExpansionPolicy, the licence answer and the expansion files it names.
package c.d.a.d.a;

import android.content.Context;

import java.util.Vector;

public class b_2 {
    static final int LICENSED = 21047;
    static final int NOT_LICENSED = 561;
    static final int RETRY = 2584;
    private static final long MILLIS_PER_MINUTE = 60 * 1000;

    public final PreferenceObfuscator g;
    /** The expansion file URLs a licensed answer names. */
    public final Vector<String> h = new Vector<>();
    /** The expansion file names a licensed answer names. */
    public final Vector<String> names = new Vector<>();
    private int lastResponse;
    private long lastResponseTime;
    private long validityTimestamp;
    private long retryUntil;
    private long maxRetries;
    private long retryCount;

    public b_2(Context context, a_2 obfuscator) {
        g = new PreferenceObfuscator(context.getSharedPreferences("c.d.a.d.a.ExpansionPolicy", Context.MODE_PRIVATE), obfuscator);
        lastResponse = Integer.parseInt(g.getString("lastResponse", Integer.toString(RETRY)));
        validityTimestamp = Long.parseLong(g.getString("validityTimestamp", "0"));
        retryUntil = Long.parseLong(g.getString("retryUntil", "0"));
        maxRetries = Long.parseLong(g.getString("maxRetries", "0"));
        retryCount = Long.parseLong(g.getString("retryCount", "0"));
    }

    /** getExpansionFileName, null when unknown. */
    public String c(int index) {
        return index < names.size() ? names.elementAt(index) : null;
    }

    /** setRetryUntil. */
    public void f(String value) {
        retryUntil = Long.parseLong(value);
        g.c("retryUntil", value);
    }

    /** setMaxRetries. */
    public void d(String value) {
        maxRetries = Long.parseLong(value);
        g.c("maxRetries", value);
    }

    /** setRetryCount. */
    public void e(long count) {
        retryCount = count;
        g.c("retryCount", Long.toString(count));
    }

    /** setValidityTimestamp. */
    public void g(String value) {
        validityTimestamp = Long.parseLong(value);
        g.c("validityTimestamp", value);
    }

    /** Records a server answer: RETRY counts a retry, any other answer clears the count. */
    public void processServerResponse(int response) {
        e(response == RETRY ? retryCount + 1 : 0);
        lastResponseTime = System.currentTimeMillis();
        lastResponse = response;
        g.c("lastResponse", Integer.toString(response));
        g.a();
    }

    /**
     * allowAccess: a licensed answer until it expires; after a RETRY answer seen by this policy within the minute,
     * while retries are left.
     */
    public boolean a() {
        long now = System.currentTimeMillis();
        if (lastResponse == LICENSED) return now <= validityTimestamp;
        if (lastResponse == RETRY && now < lastResponseTime + MILLIS_PER_MINUTE) {
            return now <= retryUntil || retryCount <= maxRetries;
        }
        return false;
    }
}
