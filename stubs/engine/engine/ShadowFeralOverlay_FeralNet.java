// Stand-in for the native game engine: the web-page property list, as the network tab reaches it.
package engine;

import com.belrebex.framework.fragments.FeralOverlay_FeralNet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralOverlay_FeralNet.class)
public class ShadowFeralOverlay_FeralNet {
    @Implementation
    protected static boolean nativeSetPropertyValue(String category, String name, String value) {
        Engine.record("nativeSetPropertyValue", category, name, value);
        return Engine.setProperty(category, name, value);
    }

    @Implementation
    protected static String nativeGetPropertyValue(String category, String name) {
        Engine.record("nativeGetPropertyValue", category, name);
        return Engine.getProperty(category, name);
    }

    @Implementation
    protected static boolean nativeRegisterProperty(String category, String name, String value) {
        Engine.record("nativeRegisterProperty", category, name, value);
        return Engine.registerProperty(category, name, value);
    }

    @Implementation
    protected static boolean nativeResetPropertyList() {
        Engine.record("nativeResetPropertyList");
        return Engine.resetProperties();
    }
}
