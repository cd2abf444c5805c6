// Stand-in for the licensing library: Base64DecoderException.
package c.d.a.d.a.l;

public class b_2 extends Exception {
}
