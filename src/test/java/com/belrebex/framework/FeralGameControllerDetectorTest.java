/*
 * Checks how the activity's controllerDetector passes input devices to the engine. Devices are
 * added to or removed from the InputManager shadow. Listeners are then told by calling
 * InputManagerGlobal's private sendMessageToInputDeviceListenersLocked, and the main looper is
 * idled so the callbacks run. Device events reach nativeInputDeviceAdded and
 * nativeInputDeviceRemoved only while tracking is enabled and the activity is resumed. Enabling
 * tracking, or resuming, reports what changed in the meantime.
 */
package com.belrebex.framework;

import android.app.Instrumentation;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.InputDevice;

import engine.Engine;
import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeralGameControllerDetectorTest {
    /**
     * A pad here has both the joystick and gamepad source bits. Keyboard-only and touchscreen-only
     * devices must not be reported.
     */
    private static final int PAD = InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD;

    private FeralGameActivity activity;
    private InputManager inputManager;

    @Before
    public void setUp() throws Exception {
        StartRun.reset();
        activity = StartRun.start(null, null);
        inputManager = activity.getSystemService(InputManager.class);
    }

    private static InputDevice device(int id, int sources) {
        // The product id is 0x2e0 plus the device id, so device 5 reports 0x2e5 and device 7
        // reports 0x2e7.
        return new InputDevice.Builder().setId(id).setName("device " + id).setVendorId(0x45e).setProductId(0x2e0 + id)
                .setSources(sources).build();
    }

    /** The device attaches or detaches, and the system tells the registered listeners (1 added, 2 removed). */
    private void plug(InputDevice device) {
        shadowOf(inputManager).addInputDevice(device);
        tell(1, device.getId());
    }

    private void unplug(int deviceId) {
        shadowOf(inputManager).removeInputDevice(deviceId);
        tell(2, deviceId);
    }

    private static void tell(int message, int deviceId) {
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "sendMessageToInputDeviceListenersLocked",
                ClassParameter.from(int.class, message), ClassParameter.from(int.class, deviceId));
        // The listeners run from the main looper, so it is idled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controllersReachTheEngineWhileTheGameTracksThem() {
        // The device is added without telling any listener, so only enabling tracking can find it.
        shadowOf(inputManager).addInputDevice(device(5, PAD));

        activity.controllerDetector.setTrackingEnable(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The engine receives the device id, name, vendor id and product id, in that order.
        assertArrayEquals(new Object[]{5, "device 5", 0x45e, 0x2e5}, Engine.last("nativeInputDeviceAdded"));

        plug(device(7, PAD));
        assertArrayEquals(new Object[]{7, "device 7", 0x45e, 0x2e7}, Engine.last("nativeInputDeviceAdded"));
        unplug(5);
        assertArrayEquals(new Object[]{5}, Engine.last("nativeInputDeviceRemoved"));
    }

    @Test
    public void listensOnlyWhileResumedAndTrackingAndCatchesUpOnResume() {
        // With tracking off, a plug reaches no engine call. Enabling tracking then reports device
        // 5 exactly once.
        plug(device(5, PAD));
        assertTrue(Engine.calls("nativeInputDeviceAdded").isEmpty());
        activity.controllerDetector.setTrackingEnable(true);
        assertEquals(1, Engine.calls("nativeInputDeviceAdded").size());

        // While paused, neither the removal of 5 nor the arrival of 8 reaches the engine.
        new Instrumentation().callActivityOnPause(activity);
        unplug(5);
        plug(device(8, PAD));
        assertEquals(1, Engine.calls("nativeInputDeviceAdded").size());
        assertTrue(Engine.calls("nativeInputDeviceRemoved").isEmpty());

        // On resume the detector catches up: 8 is reported as added and 5 as removed.
        new Instrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, Engine.last("nativeInputDeviceAdded")[0]);
        assertArrayEquals(new Object[]{5}, Engine.last("nativeInputDeviceRemoved"));

        // With tracking off again, unplugging 8 adds no removal call, so the count stays at 1.
        activity.controllerDetector.setTrackingEnable(false);
        unplug(8);
        assertEquals(1, Engine.calls("nativeInputDeviceRemoved").size());
    }

    @Test
    public void onlyJoystickDevicesAreReportedAndEachOnce() {
        activity.controllerDetector.setTrackingEnable(true);
        plug(device(1, InputDevice.SOURCE_KEYBOARD));
        plug(device(2, InputDevice.SOURCE_TOUCHSCREEN));
        plug(device(3, PAD));
        // A repeated added message for 3 and a second setTrackingEnable(true) do not report it
        // again. The keyboard and touchscreen are never reported.
        tell(1, 3);
        activity.controllerDetector.setTrackingEnable(true);
        assertEquals(1, Engine.calls("nativeInputDeviceAdded").size());
        assertEquals(3, Engine.last("nativeInputDeviceAdded")[0]);

        // Removing the keyboard reports nothing, and a repeated removed message for 3 is counted
        // only once.
        unplug(1);
        unplug(3);
        tell(2, 3);
        assertEquals(1, Engine.calls("nativeInputDeviceRemoved").size());
        assertEquals(3, Engine.last("nativeInputDeviceRemoved")[0]);
    }
}
