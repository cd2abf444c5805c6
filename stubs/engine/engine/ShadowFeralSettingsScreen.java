// Stand-in for the native game engine: the preference values it holds.
package engine;

import com.belrebex.framework.Utilities;
import com.belrebex.framework.fragments.FeralSettingsScreen;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralSettingsScreen.class)
public class ShadowFeralSettingsScreen {
    @Implementation
    protected static Utilities.VariantData[] nativeGetPreferenceValues(String[] preferenceKeys, int[] dataTypes) {
        Engine.record("nativeGetPreferenceValues", (Object) preferenceKeys);
        return Engine.getValues(preferenceKeys);
    }

    @Implementation
    protected static void nativeSetPreferenceValues(String[] keys, Utilities.VariantData[] values, boolean restartRequired) {
        Engine.record("nativeSetPreferenceValues", keys, values, restartRequired);
        Engine.setValues(keys, values);
    }
}
