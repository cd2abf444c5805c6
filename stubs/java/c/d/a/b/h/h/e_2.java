// Stand-in for the Play games library: the players client.
package c.d.a.b.h.h;

import android.app.Activity;

public class e_2 extends c.d.a.b.c.m.c_2<c.d.a.b.g.c_2.a_2> {
    public e_2(Activity activity, c.d.a.b.g.c_2.a_2 options) {
        super(activity, options);
    }
}
