/*
 * Tests the notch calibration dialog: dragging its marker sets an offset that OK reports to the
 * engine, while cancel reports 0. The reported value is the distance from the nearer screen edge,
 * negative for the right edge, capped at a quarter of the view width and mirrored when the display
 * is rotated to 270 degrees. A preference also decides whether the window draws into the display
 * cutout.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import app.activity.callbacks.NotchRunnable;

import com.belrebex.framework.FeralGameActivity;

import engine.Engine;
import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotchCalibrationDialogTest {
    FeralGameActivity activity;

    @Before
    public void setUp() throws Exception {
        StartRun.reset();
        activity = StartRun.start(null, null);
    }

    NotchCalibrationDialog show() throws Exception {
        activity.showNotchCalibration();
        StartRun.settle();
        return (NotchCalibrationDialog) activity.getFragmentManager().findFragmentByTag("notch");
    }

    /** Drags the marker to x and presses OK; returns what reached the engine. */
    int calibrate(float x) throws Exception {
        NotchCalibrationDialog dialog = show();
        dialog.getDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0));
        // The dialog's offset and the view's marker position must agree after a drag.
        assertEquals(dialog.notchOffset, dialog.calibrationView.notchX);
        dialog.okButton.performClick();
        StartRun.settle();
        assertFalse(dialog.isAdded());
        return Engine.notchOverride;
    }

    @Test
    public void dragThenOkReportsTheNotchCancelResetsItAndThePreferenceSetsTheCutout() throws Exception {
        assertEquals(30, calibrate(30));
        show().cancelButton.performClick();
        assertEquals(0, Engine.notchOverride);
        // Both OK and cancel send an override, so two calls in all.
        assertEquals(2, Engine.calls("nativeSetNotchSizeOverride").size());

        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        activity.getPreferences().edit().putBoolean("RenderUnderNotch", false).commit();
        // The window keeps short-edges mode until the preference is cleared and NotchRunnable runs
        // again.
        activity.runOnUiThread(new NotchRunnable(activity));
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void notchIsSignedByTheNearerSideClampedAndMirroredAt270() throws Exception {
        int width = show().calibrationView.getWidth();
        assertEquals(-30, calibrate(width - 30));
        // With a width of 1000, x 333 is past the quarter cap, so 250 is reported.
        assertEquals(width / 4, calibrate(width / 3));
        // The exact middle counts as the right side and is capped, giving -250 for a width of
        // 1000.
        assertEquals(-width / 4, calibrate(width / 2));
        // A drag left of the view clamps to 0.
        assertEquals(0, calibrate(-40));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        // At 270 degrees the sides swap, so 30 from the left reads as -30.
        assertEquals(-30, calibrate(30));
        assertEquals(30, calibrate(width - 30));
    }
}
