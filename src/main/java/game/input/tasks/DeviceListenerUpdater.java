package game.input.tasks;

import android.hardware.input.InputManager;

import com.belrebex.framework.FeralGameControllerDetector;

/**
 * Runs on the UI thread after the detector's flags change: while both enabled and tracking are set
 * the detector listens for input devices and the devices already attached are reported; otherwise
 * it stops listening.
 */
public final class DeviceListenerUpdater implements Runnable {
    public final FeralGameControllerDetector detector;

    public DeviceListenerUpdater(FeralGameControllerDetector detector_) {
        this.detector = detector_;
    }

    @Override
    public final void run() {
        FeralGameControllerDetector feralGameControllerDetector = this.detector;
        InputManager inputManager = FeralGameControllerDetector.getInputManager(feralGameControllerDetector);
        if (FeralGameControllerDetector.isEnabled(feralGameControllerDetector) && FeralGameControllerDetector.isTrackingEnabled(feralGameControllerDetector)) {
            inputManager.registerInputDeviceListener(feralGameControllerDetector, null);
            FeralGameControllerDetector.syncDevicesOf(feralGameControllerDetector);
        } else {
            inputManager.unregisterInputDeviceListener(feralGameControllerDetector);
        }
    }
}
