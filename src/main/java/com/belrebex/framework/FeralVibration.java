/*
 * Drives the device vibrator for the game from a single Timer thread, through one shared static
 * instance. vibrate feeds strengths into a repeating AmplitudeTask, which takes the highest
 * strength asked for in each period and plays it as a repeating waveform. vibratePattern replaces
 * that with a one-shot WaveformTask. stopVibrate queues a StopTask that cancels both the Timer and
 * the vibrator. Only one task is current at a time, and scheduling a different kind cancels the
 * one before it.
 */
package com.belrebex.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.Keep;

import java.util.Timer;
import java.util.TimerTask;

public class FeralVibration
{
    @Keep
    public static void vibrate( int strength )
    {
        // Each static entry point returns at once without an instance. The Timer is created
        // lazily, and created again after stopVibrate has cleared it.
        FeralVibration thisInstance = instance;
        if ( thisInstance == null )
        {
            return;
        }

        if ( thisInstance.timer == null )
        {
            thisInstance.timer = new Timer( "FeralVibration" );
        }

        thisInstance = instance;
        if ( !thisInstance.enabled )
        {
            return;
        }

        VibrationTask task = thisInstance.currentTask;
        // While an AmplitudeTask runs, further calls only raise its pending strength, so calls
        // within one period collapse to their maximum: 80 then 50 leaves 80.
        if ( task != null &&
             task.getClass() == AmplitudeTask.class )
        {
            AmplitudeTask amplitudeTask = (AmplitudeTask)thisInstance.currentTask;
            amplitudeTask.updatePendingAmplitude( strength );
        }
        else
        {
            AmplitudeTask amplitudeTask = new AmplitudeTask(
                thisInstance.vibrator,
                thisInstance.audioAttributes );

            // Cancel the existing task.
            if ( task != null )
            {
                task.cancel();
            }

            // purge removes cancelled tasks from the Timer queue before the new task is added.
            thisInstance.timer.purge();
            amplitudeTask.updatePendingAmplitude( strength );
            thisInstance.currentTask = amplitudeTask;
            // This is a fixed-delay schedule that starts now and repeats every vibrationPeriod
            // milliseconds, using the value read at this moment. A later setVibrationPeriod
            // changes the waveform lengths but not this task's period.
            thisInstance.timer.schedule( amplitudeTask,
                                       0, vibrationPeriod );
        }
    }

    @Keep
    public static void vibratePattern( int[] pattern, long[] durations )
    {
        FeralVibration thisInstance = instance;
        if ( thisInstance == null )
        {
            return;
        }

        if ( thisInstance.timer == null )
        {
            thisInstance.timer = new Timer( "FeralVibration" );
        }

        thisInstance = instance;
        if ( !thisInstance.enabled )
        {
            return;
        }

        // Cancel any current task.
        if ( thisInstance.currentTask != null )
        {
            // The pattern replaces whatever task was running, whether amplitude or an earlier
            // pattern.
            thisInstance.currentTask.cancel();
            thisInstance.timer.purge();
        }

        WaveformTask newWaveformTask = new WaveformTask(
            thisInstance.vibrator,
            thisInstance.audioAttributes,
            pattern,
            durations );

        thisInstance.currentTask = newWaveformTask;
        // Scheduled to run once, with no period.
        thisInstance.timer.schedule( newWaveformTask, 0 );
    }

    public FeralVibration( Activity activity )
    {
        // The new object replaces any earlier instance, whose vibration and Timer are stopped.
        stopVibrate();
        instance = this;
        vibrator = (Vibrator)activity.getSystemService( Context.VIBRATOR_SERVICE );
        enabled = true;
        audioAttributes = new AudioAttributes
              .Builder()
              .setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION )
              .setUsage( AudioAttributes.USAGE_GAME )
              .build();

        vibrator.hasVibrator();
        vibrator.hasAmplitudeControl();

        // A device without a vibrator leaves instance null, so every static method then does
        // nothing.
        if ( instance != null &&
             !instance.isSupported() )
        {
            instance = null;
        }
    }

    @SuppressLint( "NewApi" )
    @Keep
    @SuppressWarnings("unused")
    public static boolean isAmplitudeSupported()
    {
        // This reports the hardware only; forceNoAmplitude is not taken into account here,
        // although the tasks do use it.
        return isSupported() && instance.vibrator.hasAmplitudeControl();
    }

    @Keep
    @SuppressWarnings("unused")
    public static boolean isSupported()
    {
        return ( instance != null &&
                 instance.vibrator.hasVibrator() );
    }

    @Keep
    @SuppressWarnings("unused")
    public static void setForceNoAmplitude( boolean forceNoAmplitude )
    {
        // Read when each task is built, so it only affects tasks created after this call. Its
        // default of true makes amplitude tasks use the pulse-width path.
        FeralVibration.forceNoAmplitude = forceNoAmplitude;
    }

    @Keep
    @SuppressWarnings("unused")
    public static void setVibrationPeriod( int value )
    {
        // Zero and negative values are ignored, which keeps the period positive as Timer.schedule
        // requires.
        if ( value > 0 )
        {
            vibrationPeriod = value;
        }
    }

    @Keep
    @SuppressWarnings("unused")
    public static void stopVibrate()
    {
        if ( instance == null ||
             instance.timer == null )
        {
            return;
        }

        // Schedule stop task.
        instance.timer.schedule( new StopTask(
            instance.vibrator, instance.timer ), 0 );

        // The StopTask runs on the Timer thread and then cancels that Timer. Clearing timer and
        // currentTask here makes the next vibrate build a new Timer and task.
        instance.timer = null;
        instance.currentTask = null;
    }

    public abstract static class VibrationTask extends TimerTask
    {
        public VibrationTask( Vibrator vibrator, AudioAttributes audioAttributes )
        {
            this.vibrator = vibrator;
            this.audioAttributes = audioAttributes;
            // Fixed at construction: true only with hardware amplitude control and
            // forceNoAmplitude cleared.
            this.amplitudeSupported = vibrator.hasAmplitudeControl() && !forceNoAmplitude;
        }

        public boolean amplitudeSupported;
        public Vibrator vibrator;
        public AudioAttributes audioAttributes;
    }

    public static class AmplitudeTask extends VibrationTask
    {
        public AmplitudeTask( Vibrator vibrator, AudioAttributes audioAttributes )
        {
            super(vibrator, audioAttributes);
        }

        @Override
        public boolean cancel()
        {
            synchronized ( lock )
            {
                pendingAmplitude = 0;
            }

            return super.cancel();
        }

        public void updatePendingAmplitude( int strength )
        {
            synchronized ( lock )
            {
                // Keeps the largest strength since the last run. -1 means nothing is pending, so
                // any strength of 0 or more replaces it.
                if ( strength > pendingAmplitude )
                {
                    pendingAmplitude = strength;
                }
            }
        }

        @Override
        public void run()
        {
            int amplitude = -1;
            synchronized ( lock )
            {
                // If no new strength arrived this period, the previous effect, which repeats,
                // keeps running unchanged.
                if ( pendingAmplitude < 0 )
                {
                    // No pending amplitude.
                    return;
                }

                amplitude = pendingAmplitude;
                pendingAmplitude = -1;
            }
            // The strength as requested, kept as lastAmplitude so that a repeat leaves the effect
            // running.
            final int requested = amplitude;

            // Asking for the same strength again does nothing, and neither does 0 while the last
            // strength was already 0.
            if ( amplitude != lastAmplitude )
            {
                if ( amplitude > 0 ||
                     lastAmplitude > 0 ) // Avoid stopping when already stopped.
                {
                    VibrationEffect effect = null;

                    // Amplitudes of 32 and below stop the vibration.
                    if ( amplitude > 32 )
                    {
                        // Scale down amplitudes between 32 and 64.
                        if ( amplitude < 64 )
                        {
                            // Example: 48 becomes 48 * 16/32 = 24 and 33 becomes 1, so strengths
                            // just above 32 start very weak; 64 and above pass through unchanged.
                            amplitude = (int)( ( ( (float)amplitude ) * ( ( amplitude - 32 ) / 32.0f ) ) );
                        }

                        // Without amplitude control, turn the strength into a PWM waveform.
                        if ( !amplitudeSupported &&
                             amplitude != VibrationEffect.MAX_AMPLITUDE )
                        {
                            // Example with a period of 100 and strength 200: active is 78 ms and
                            // off is 22 ms. A random offset from 0 to 16 ms splits the off time
                            // around the pulse, so each 100 ms cycle runs at full strength for 78
                            // ms.
                            final int activeDuration = ( int )( FeralVibration.vibrationPeriod * ( amplitude / 255.0f ) );
                            final int offDuration = (FeralVibration.vibrationPeriod - activeDuration);
                            final int offset = ( int )Math.floor( Math.random() * offDuration * 0.75 );

                            effect = VibrationEffect.createWaveform(
                                // Time before vibration, vibrate time, stop time, and finished
                                new long[]{ 0, offset, activeDuration, offDuration - offset },
                                // Amplitudes...
                                new int[]{ 0, 0, VibrationEffect.MAX_AMPLITUDE, 0 },
                                0 /* Vibration Pattern repeat index */ );
                        }
                        else
                        {
                            effect = VibrationEffect.createWaveform(
                                // Time before vibrate, and vibrate times...
                                new long[]{ 0, vibrationPeriod },
                                // Amplitudes...
                                new int[]{ amplitude, amplitude },
                                0 /* Vibration Pattern repeat index */ );
                        }
                    }

                    if ( effect != null )
                    {
                        // effect is null only for strengths of 32 and below, which therefore
                        // cancel the vibrator.
                        vibrator.vibrate(effect, audioAttributes);
                    }
                    else
                    {
                        vibrator.cancel();
                    }
                }

                // Update last amplitude.
                lastAmplitude = requested;
            }
        }

        public final Object lock = new Object();
        public int lastAmplitude;
        public int pendingAmplitude = -1;
    }

    public static class WaveformTask extends VibrationTask
    {
        public WaveformTask( Vibrator vibrator, AudioAttributes audioAttributes, int[] pattern, long[] durations )
        {
            super(vibrator, audioAttributes);
            // Without amplitude control the pattern stays null, so run does nothing and the
            // request is dropped.
            if ( amplitudeSupported )
            {
                this.pattern = pattern;
                this.durations = durations;
            }
        }

        @Override
        public void run()
        {
            if ( pattern != null )
            {
                // The given arrays are used as they are, and repeat index -1 plays the waveform
                // once.
                VibrationEffect effect = VibrationEffect.createWaveform(
                    // Time before vibrate, and vibrate times...
                    durations,
                    // Amplitudes...
                    pattern,
                    -1 /* Vibration Pattern repeat index */ );

                vibrator.vibrate( effect, audioAttributes );

                // Clearing the arrays makes any later run of this task do nothing.
                pattern = null;
                durations = null;
            }
        }

        public int[] pattern;
        public long[] durations;
    }

    public static class StopTask extends VibrationTask
    {
        public StopTask( Vibrator vibrator, Timer timer )
        {
            // The stop only cancels, so it needs no audio attributes.
            super( vibrator, null );

            this.timer = timer;
        }

        @Override
        public void run()
        {
            // Cancel all scheduled tasks.
            timer.cancel();

            // Stop vibrator.
            vibrator.cancel();
        }

        public final Timer timer;
    }

    /**
     * The single object every static method acts on. Each constructor call replaces it, and it
     * stays null when the device has no vibrator.
     */
    public static FeralVibration instance;

    public final Vibrator vibrator;
    public Timer timer;
    /**
     * The AmplitudeTask or WaveformTask scheduled last; vibrate checks its class to decide whether
     * it can update in place.
     */
    public VibrationTask currentTask;
    public boolean enabled;
    public AudioAttributes audioAttributes;

    /**
     * Period in milliseconds, used both for the AmplitudeTask schedule and for the lengths inside
     * its waveforms.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static int vibrationPeriod = 100;
    public static boolean forceNoAmplitude = true;
}
