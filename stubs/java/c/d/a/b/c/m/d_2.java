// Stand-in for the Play services base library: GoogleApiClient, which runs API calls in place.
package c.d.a.b.c.m;

public class d_2 {
    /** enqueue. */
    public <T extends c.d.a.b.c.m.n.d_2<?>> T a(T call) {
        call.run();
        return call;
    }
}
