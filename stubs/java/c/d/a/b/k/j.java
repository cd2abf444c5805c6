// Stand-in for the Play services Task library: TaskCompletionSource.
package c.d.a.b.k;

public class j<TResult> {
    public final d0<TResult> a = new d0<>();

    public void setResult(TResult result) {
        a.setResult(result);
    }

    public void setException(Exception e) {
        a.setException(e);
    }

    public boolean trySetException(Exception e) {
        return a.trySetException(e);
    }
}
