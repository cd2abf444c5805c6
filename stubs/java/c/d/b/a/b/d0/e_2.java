// Stand-in for the Google HTTP client: the HTTP transport (the local-folder Drive stand-in sends nothing).
package c.d.b.a.b.d0;

public class e_2 {
}
