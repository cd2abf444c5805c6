// Stand-in for the licensing library: NullDeviceLimiter, which sets no device limit.
package c.d.a.d.a;

/**
 * Lacks isDeviceAllowed, which in the library always allows.
 */
public class f {
}
