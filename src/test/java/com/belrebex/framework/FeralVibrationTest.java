/*
 * Drives the static vibration calls against Robolectric's shadow vibrator and checks the timings,
 * amplitudes and repeat index it records. Each test starts a fresh activity whose vibration object
 * becomes the shared FeralVibration.instance. Played effects only show up once that instance's
 * timer has run, so tests wait on the timer before looking at the shadow. Tear-down cancels the
 * timer so it cannot outlive the test.
 */
package com.belrebex.framework;

import android.os.Vibrator;
import android.os.vibrator.StepSegment;

import engine.StartRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeralVibrationTest {
    private FeralGameActivity activity;
    private Vibrator vibrator;

    @Before
    public void setUp() throws Exception {
        StartRun.reset();
        activity = StartRun.start(null, null);
        // The device vibrator is taken from the activity's own vibration object, so
        // shadowOf(vibrator) inspects the same vibrator the engine calls drive.
        vibrator = activity.vibration.vibrator;
    }

    @After
    public void tearDown() {
        // The instance is null after a device without a vibrator has been set up, so both checks
        // are needed before cancelling.
        if (FeralVibration.instance != null && FeralVibration.instance.timer != null) {
            FeralVibration.instance.timer.cancel();
        }
    }

    /** Waits until the vibration timer has run the tasks already due. */
    private static void awaitTimer() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        // A java.util.Timer runs its tasks one at a time on a single thread in order of due time.
        // Once this 1 ms task has counted down, tasks that were already due before it have
        // finished.
        FeralVibration.instance.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ran.countDown();
            }
        }, 1);
        // Bounds the wait to 10 seconds so a stuck timer fails the test instead of hanging it.
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }

    /** The amplitudes (0-255) of the last waveform the vibrator played. */
    private static int[] amplitudes() {
        // Robolectric keeps the last waveform's segments in a static field with no public getter,
        // so it is read by reflection.
        List<?> segments = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
        int[] amplitudes = new int[segments.size()];
        for (int i = 0; i < amplitudes.length; i++) {
            // A segment amplitude is a float from 0 to 1, so it is scaled by 255 and rounded; for
            // example, 1.0 gives 255 and 0.5 gives 128.
            amplitudes[i] = Math.round(((StepSegment) segments.get(i)).getAmplitude() * 255);
        }
        return amplitudes;
    }

    @Test
    public void theEngineVibratesAndStopsTheDeviceVibrator() throws Exception {
        assertSame(activity.vibration, FeralVibration.instance);
        assertTrue(FeralVibration.isSupported());

        FeralVibration.vibrate(153);
        awaitTimer();
        long[] timings = shadowOf(vibrator).getPattern();
        // The recorded cycle is a 0 ms lead, an off gap under 30 ms, 60 ms at full strength and an
        // off tail. Together these make 100 ms, and a repeat index of 0 loops the whole cycle.
        assertEquals(0, timings[0]);
        assertTrue(timings[1] < 30);
        assertEquals(60, timings[2]);
        assertEquals(100, timings[1] + timings[2] + timings[3]);
        assertArrayEquals(new int[]{0, 0, 255, 0}, amplitudes());
        assertEquals(0, shadowOf(vibrator).getRepeat());

        FeralVibration.stopVibrate();
        // Polls every 5 ms for up to 10 seconds, because the cancel reaches the shadow
        // asynchronously rather than before stopVibrate returns.
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); !shadowOf(vibrator).isCancelled() && System.nanoTime() < end; ) {
            Thread.sleep(5);
        }
        assertTrue(shadowOf(vibrator).isCancelled());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void withAmplitudeControlEachPeriodPlaysItsStrongestRequestScaledBelow64AndStopsAt32() {
        shadowOf(vibrator).setHasAmplitudeControl(true);
        FeralVibration.setForceNoAmplitude(false);
        // The later 0 and -5 are ignored, which the {0, 200} pattern below shows by keeping 200 as
        // the period.
        FeralVibration.setVibrationPeriod(200);
        FeralVibration.setVibrationPeriod(0);
        FeralVibration.setVibrationPeriod(-5);
        FeralVibration.AmplitudeTask task = new FeralVibration.AmplitudeTask(vibrator, activity.vibration.audioAttributes);

        // Three requests land in one period, and only the strongest, 200, is played for the whole
        // period.
        task.updatePendingAmplitude(100);
        task.updatePendingAmplitude(200);
        task.updatePendingAmplitude(150);
        task.run();
        assertArrayEquals(new long[]{0, 200}, shadowOf(vibrator).getPattern());
        assertArrayEquals(new int[]{200, 200}, amplitudes());

        // A request of 48 falls below 64 and is played at 24.
        task.updatePendingAmplitude(48);
        task.run();
        assertArrayEquals(new int[]{24, 24}, amplitudes());

        // At 32 the task stops the vibrator instead of playing a weaker step.
        task.updatePendingAmplitude(32);
        task.run();
        assertTrue(shadowOf(vibrator).isCancelled());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void vibratePatternPlaysOnceOnlyWithAmplitudeControl() throws Exception {
        long[] durations = {0, 40, 60};
        int[] pattern = {0, 255, 90};
        // Amplitude support follows the device: it is false until the shadow claims amplitude
        // control.
        assertFalse(FeralVibration.isAmplitudeSupported());
        shadowOf(vibrator).setHasAmplitudeControl(true);
        assertTrue(FeralVibration.isAmplitudeSupported());

        // Force-no-amplitude is still at its starting setting here, so the pattern is not played
        // even though the device can control amplitude.
        FeralVibration.vibratePattern(pattern, durations);
        awaitTimer();
        assertFalse(shadowOf(vibrator).isVibrating());

        FeralVibration.setForceNoAmplitude(false);
        FeralVibration.vibratePattern(pattern, durations);
        awaitTimer();
        assertArrayEquals(durations, shadowOf(vibrator).getPattern());
        assertArrayEquals(pattern, amplitudes());
        // A repeat index of -1 means the pattern plays once and does not loop.
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void aDeviceWithoutVibratorIsUnsupportedAndIgnored() {
        shadowOf(vibrator).setHasVibrator(false);
        // Constructing against a device with no vibrator leaves the shared instance null. Every
        // static call below then does nothing.
        new FeralVibration(activity);

        assertNull(FeralVibration.instance);
        assertFalse(FeralVibration.isSupported());
        assertFalse(FeralVibration.isAmplitudeSupported());
        FeralVibration.vibrate(200);
        FeralVibration.vibratePattern(new int[]{255}, new long[]{50});
        FeralVibration.stopVibrate();
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
