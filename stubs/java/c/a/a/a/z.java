// Stand-in for the Play Billing library (4.0): the querySkuDetailsAsync timeout.
package c.a.a.a;

public class z implements Runnable {
    private final j listener;

    public z(j listener_) {
        listener = listener_;
    }

    @Override
    public void run() {
        listener.onSkuDetailsResponse(o.m, null);
    }
}
