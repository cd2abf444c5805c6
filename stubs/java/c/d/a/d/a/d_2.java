// Stand-in for the licensing library: LicenseCheckerCallback.
package c.d.a.d.a;

public interface d_2 {
    /** allow. */
    void a(int reason);

    /** applicationError. */
    void b(int code);

    /** dontAllow. */
    void c(int reason);
}
