/*
 * Tracks attached joystick-class input devices for an Activity and reports each arrival and
 * departure to native code through the two static native methods. The InputManager listener
 * callbacks and syncDevices all update attachedDeviceIds under one static lock, and an id already
 * in the list is not reported added again. setEnabled and setTrackingEnable store their flag, then
 * post a DeviceListenerUpdater to the UI thread, which reads state back through the static
 * accessors.
 */
package com.belrebex.framework;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import androidx.annotation.Keep;

import game.input.tasks.DeviceListenerUpdater;

import com.google.android.gms.common.annotation.KeepName;

import java.util.ArrayList;
import java.util.List;

@KeepName
public class FeralGameControllerDetector implements InputManager.InputDeviceListener {
	/**
	 * Static, so every detector instance shares this one lock.
	 */
	public static final Object lock = new Object();

	public Activity activity;
	public InputManager inputManager;
	/**
	 * Ids reported to native code as added and not yet reported removed.
	 */
	public List<Integer> attachedDeviceIds;
	public boolean enabled;
    public boolean trackingEnabled;

	public void setEnabled (boolean enable) {
		this.enabled = enable;
		// The flag is written before posting, so the updater sees the new value when it runs on
		// the UI thread.
		this.activity.runOnUiThread (new DeviceListenerUpdater (this));
	}

	@Keep
	public void setTrackingEnable (boolean enable) {
        this.trackingEnabled = enable;
        this.activity.runOnUiThread (new DeviceListenerUpdater (this));
	}

	public static native void nativeInputDeviceAdded(int deviceId, String deviceName, int vendor, int product);
	public static native void nativeInputDeviceRemoved(int deviceId);

	public FeralGameControllerDetector (Activity activity) {
		this.activity = activity;
		this.inputManager = (InputManager)activity.getSystemService(Context.INPUT_SERVICE);

		this.attachedDeviceIds = new ArrayList<Integer>();
		this.enabled = false;
        this.trackingEnabled = false;
    }

	// Accessors used by the UI-thread updater
	public static boolean isTrackingEnabled(FeralGameControllerDetector detector) {
		return detector.trackingEnabled;
	}

	public static boolean isEnabled(FeralGameControllerDetector detector) {
		return detector.enabled;
	}

	public static InputManager getInputManager(FeralGameControllerDetector detector) {
		return detector.inputManager;
	}

	public static void syncDevicesOf(FeralGameControllerDetector detector) {
		detector.syncDevices();
	}

	public final void syncDevices() {
		synchronized (lock) {
			int[] currentDeviceIds = inputManager.getInputDeviceIds();

			// Scan for devices not in the list already
			List<Integer> remainingDevices = new ArrayList<Integer>(attachedDeviceIds);
			attachedDeviceIds.clear();

			// Check each and remove from the old list if still attached
			for (int deviceId : currentDeviceIds) {
				// Example: tracked [3, 5], current [5, 7]: 5 is kept, 7 goes through
				// onInputDeviceAdded, and 3 is reported removed below.
				int index = remainingDevices.indexOf(deviceId);

				if (index < 0) {
					onInputDeviceAdded(deviceId);
				} else {
					// The -1 marks a still-attached id so the removal loop skips it; this relies
					// on real ids being non-negative.
					remainingDevices.set(index, -1);
					attachedDeviceIds.add(deviceId);
				}
			}

			// Remove remaining tracked but no longer attached devices
			for(int deviceId : remainingDevices) {
				if (deviceId >= 0) {
					nativeInputDeviceRemoved(deviceId);
				}
			}
		}
	}

	@Override
	public void onInputDeviceAdded(int deviceId) {
		synchronized (lock) {
			if (!this.attachedDeviceIds.contains(deviceId)) {
				InputDevice device = inputManager.getInputDevice(deviceId);

				// Devices without the joystick source class are neither tracked nor reported.
				if ((device != null) && ((device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)) {
					this.attachedDeviceIds.add(deviceId);
					nativeInputDeviceAdded(deviceId, device.getName(), device.getVendorId(), device.getProductId());
				}
			}
		}
	}

	@Override
	public void onInputDeviceChanged(int deviceId) {
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) {
		synchronized (lock) {
			int index = this.attachedDeviceIds.indexOf(deviceId);

			if (index >= 0) {
				nativeInputDeviceRemoved(deviceId);
				// This is remove(int), which drops by position.
				this.attachedDeviceIds.remove(index);
			}
		}
	}
}
