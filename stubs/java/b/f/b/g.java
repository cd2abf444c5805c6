// Stand-in for androidx core: NotificationCompat.BigTextStyle.
package b.f.b;

public class g {
    CharSequence text;

    /** bigText. */
    public g d(CharSequence text) {
        this.text = text;
        return this;
    }
}
