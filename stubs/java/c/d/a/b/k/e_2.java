// Stand-in for the Play services Task library: OnFailureListener.
package c.d.a.b.k;

public interface e_2 {
    void a(Exception e);
}
