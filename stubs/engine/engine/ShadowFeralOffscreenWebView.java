// Stand-in for the native game engine: the web-page property list.
package engine;

import com.belrebex.framework.FeralOffscreenWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(FeralOffscreenWebView.class)
public class ShadowFeralOffscreenWebView extends ShadowWebView {
    @Implementation
    protected static boolean nativeResetPropertyList() {
        Engine.record("nativeResetPropertyList");
        return Engine.resetProperties();
    }

    @Implementation
    protected static boolean nativeRegisterProperty(String key, String group, String propertyName) {
        Engine.record("nativeRegisterProperty", key, group, propertyName);
        return Engine.registerProperty(key, group, propertyName);
    }

    @Implementation
    protected static boolean nativeSetPropertyValue(String key, String group, String value) {
        Engine.record("nativeSetPropertyValue", key, group, value);
        return Engine.setProperty(key, group, value);
    }

    @Implementation
    protected static String nativeGetPropertyValue(String key, String group) {
        Engine.record("nativeGetPropertyValue", key, group);
        return Engine.getProperty(key, group);
    }
}
