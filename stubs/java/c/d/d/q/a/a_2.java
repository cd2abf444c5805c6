// Stand-in for Firebase instance id: FirebaseInstanceIdInternal (never present here).
package c.d.d.q.a;

public interface a_2 {
    /** getTokenTask. */
    c.d.a.b.k.i<String> b();
}
