// Stand-in for the Play services base library: RemoteCall.
package c.d.a.b.c.m.n;

public interface n<A, U> {
    void a(A client, U completion) throws Exception;
}
