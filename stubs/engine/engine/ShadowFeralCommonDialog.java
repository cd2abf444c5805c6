// Stand-in for the native game engine: dialog component callbacks.
package engine;

import com.belrebex.framework.fragments.FeralCommonDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralCommonDialog.class)
public class ShadowFeralCommonDialog {
    @Implementation
    protected static void nativeCheckboxesChangedCallback(int callbackID, String id, boolean isChecked) {
        Engine.record("nativeCheckboxesChangedCallback", callbackID, id, isChecked);
    }
}
