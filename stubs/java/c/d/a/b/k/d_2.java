// Stand-in for the Play services Task library: OnCompleteListener.
package c.d.a.b.k;

public interface d_2<TResult> {
    void a(i<TResult> task);
}
