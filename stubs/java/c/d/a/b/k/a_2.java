// Stand-in for the Play services Task library: Continuation.
package c.d.a.b.k;

public interface a_2<TResult, TContinuationResult> {
    TContinuationResult a(i<TResult> task) throws Exception;
}
