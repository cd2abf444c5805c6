// Stand-in for the Google HTTP client: the JSON factory and its shared instance.
package c.d.b.a.c.j;

public class a_2 extends c.d.b.a.c.c_2 {
    public static class a_3 {
        public static final a_2 a = new a_2();
    }
}
