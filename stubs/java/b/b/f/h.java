// Stand-in for androidx appcompat: AppCompatEditText.
package b.b.f;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class h extends EditText {
    public h(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
