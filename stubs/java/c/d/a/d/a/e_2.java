// Stand-in for the licensing library: LicenseValidator, one licence check and whom to tell its answer.
package c.d.a.d.a;

public class e_2 {
    private final b_2 policy;
    private final d_2 callback;

    /**
     * Limiter, nonce, package name and version code are dropped here.
     */
    public e_2(b_2 policy, f limiter, d_2 callback, int nonce, String packageName, String versionCode) {
        this.policy = policy;
        this.callback = callback;
    }

    /** The policy records the refusal and the callback is told it. */
    void refuse(int response) {
        policy.processServerResponse(response);
        callback.c(response);
    }
}
