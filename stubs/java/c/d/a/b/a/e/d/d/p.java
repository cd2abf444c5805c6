// Stand-in for the Play services sign-in library: its logger.
package c.d.a.b.a.e.d.d;

public final class p {
    public static final c.d.a.b.c.p.a_2 a = new c.d.a.b.c.p.a_2("GoogleSignIn");
}
