// Stand-in for the native game engine: controller reports.
package engine;

import com.belrebex.framework.FeralGameControllerDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralGameControllerDetector.class)
public class ShadowFeralGameControllerDetector {
    @Implementation
    protected static void nativeInputDeviceAdded(int deviceId, String deviceName, int vendor, int product) {
        Engine.record("nativeInputDeviceAdded", deviceId, deviceName, vendor, product);
    }

    @Implementation
    protected static void nativeInputDeviceRemoved(int deviceId) {
        Engine.record("nativeInputDeviceRemoved", deviceId);
    }
}
