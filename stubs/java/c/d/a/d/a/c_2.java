// Stand-in for the licensing library: LicenseChecker, acting as a licence server that refuses every request.
package c.d.a.d.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class c_2 implements ServiceConnection {
    public static final Random a = new SecureRandom();
    /** The bound licensing service; none is ever held, as each connection is closed once answered. */
    public IBinder b;
    public final Context d;
    public final b_2 e;
    public final String g;
    public final String h;
    public final Queue<e_2> j_2 = new LinkedList<>();

    /** The key is never read: no answer this server gives can be signed with it. */
    public c_2(Context context, b_2 policy, String publicKey) {
        d = context;
        e = policy;
        g = context.getPackageName();
        String versionCode = "";
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(g, 0).versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        h = versionCode;
    }

    /** handleServiceConnectionError: refused with RETRY. */
    public synchronized void b(e_2 validator) {
        // The callback always hears dontAllow; the library's checker calls allow when the policy
        // still grants access after RETRY.
        validator.refuse(b_2.RETRY);
    }

    /** runChecks: the server refuses every queued check, then the connection is closed. */
    public synchronized void c() {
        e_2 validator;
        while ((validator = j_2.poll()) != null) validator.refuse(b_2.NOT_LICENSED);
        d.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        c();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
