// Stand-in for the Play games library: a remote call that forwards to another.
package c.d.a.b.h.h;

import c.d.a.b.c.m.n.n;

public class d_2<A, U> implements n<A, U> {
    private final n<A, U> call;

    public d_2(n<A, U> call) {
        this.call = call;
    }

    @Override
    public void a(A client, U completion) throws Exception {
        call.a(client, completion);
    }
}
