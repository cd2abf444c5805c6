// Stand-in for the native game engine: preference conditions.
package engine;

import com.belrebex.framework.layoutComponents.HideablePreferenceCategory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPreference;

@Implements(HideablePreferenceCategory.class)
public class ShadowHideablePreferenceCategory extends ShadowPreference {
    @Implementation
    protected static boolean nativeGetPreferenceBool(String condition) {
        Engine.record("nativeGetPreferenceBool", condition);
        return Engine.getBool(condition);
    }
}
