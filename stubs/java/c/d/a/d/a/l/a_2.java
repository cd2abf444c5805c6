// Stand-in for the licensing library: its Base64 decoder, handed to the platform's.
package c.d.a.d.a.l;

public class a_2 {
    public static byte[] a(String s) throws b_2 {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new b_2(e.getMessage());
        }
    }
}
