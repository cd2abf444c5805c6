/*
 * Reconciles the detector's registration with its current flags each time it runs, so it can be
 * posted again after every flag change without tracking what it did before.
 */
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
        InputManager inputManager = FeralGameControllerDetector.getInputManager(detector);
        if (FeralGameControllerDetector.isEnabled(detector) && FeralGameControllerDetector.isTrackingEnabled(detector)) {
            // A null handler makes the input manager deliver device callbacks on the calling
            // thread's looper, here the UI thread.
            inputManager.registerInputDeviceListener(detector, null);
            // Registering before syncing means a device attached right after the sync still
            // reaches the detector through the listener.
            FeralGameControllerDetector.syncDevicesOf(detector);
        } else {
            inputManager.unregisterInputDeviceListener(detector);
        }
    }
}
