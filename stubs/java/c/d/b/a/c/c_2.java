// Stand-in for the Google HTTP client: JsonFactory.
package c.d.b.a.c;

public abstract class c_2 {
}
