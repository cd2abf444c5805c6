// Stand-in for the licensing library's Base64 decoder: hands back the text's own bytes, undecoded.
package c.d.a.d.a.l;

public class a_2 {
    public static byte[] a(String s) throws b_2 {
        return s.getBytes();
    }
}
