/*
 * Tests the settings screen that the overlay shows: which engine values it asks for, how it fills
 * its widgets from them, and what it hands back. Helpers here are shared with the layoutComponents
 * tests. data() builds an engine value, and open() reaches the screen through command 200 and the
 * settings tab. hide() closes the overlay, which is when changes are sent, and set() goes through
 * a preference's change listener as a widget would. Engine.preferences is seeded before startup
 * and read back after hide to see what the engine received.
 */
package com.belrebex.framework.fragments;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.TwoStatePreference;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities.VariantData;

import engine.Engine;
import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FeralSettingsScreenTest {
    @Before
    public void setUp() {
        StartRun.reset();
    }

    /** A value as the engine holds it. */
    public static VariantData data(int type, double number, String text) {
        // The cast truncates, so a number of 0.75 gives mInt 0 and mFloat 0.75, while -5 gives -5
        // in both.
        VariantData data = new VariantData(type);
        data.mInt = (int) number;
        data.mFloat = number;
        data.mString = text;
        return data;
    }

    /** The engine opens the settings screen, as command 200 does. */
    public static FeralSettingsScreen open(FeralGameActivity activity) {
        activity.overlay.sendCommand(1, 200, "settings");
        FeralOverlayTest.slide();
        // The screen is read after the slide, so the command has been handled by then; it sits in
        // activity.settingsTab.tabs under key 1.
        return activity.settingsTab.tabs.get(1).screen;
    }

    public static void hide(FeralGameActivity activity) {
        // Closing the overlay is what sends pending changes, so the tests call this before they
        // check nativeSetPreferenceValues.
        activity.overlay.animateOpen(false);
        FeralOverlayTest.slide();
    }

    /** The user sets a value: its widget asks the screen. */
    static void set(FeralSettingsScreen screen, String key, Object value) {
        Preference preference = screen.findPreference(key);
        // A listener that rejected the value would fail the test here instead of quietly leaving
        // the old value in place.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    @Test
    public void screenLoadsFromTheEngineAndHandsBackOnlyTheChangesWhenHidden() throws Exception {
        Engine.preferences.put("CommandLineText", data(VariantData.TYPE_STRING, 0, "-fps"));
        // RenderUnderNotch starts as integer 0, so the switch is expected to show off.
        Engine.preferences.put("RenderUnderNotch", data(VariantData.TYPE_INTEGER, 0, null));
        FeralOverlayTest.gameData();
        FeralGameActivity activity = StartRun.start(null, null);
        FeralSettingsScreen screen = open(activity);
        // All five keys are asked for in one call, in this order.
        assertArrayEquals(new String[]{"Language", "RenderUnderNotch", "CommandLineText", "Brightness", "FrameRateLimit"},
                (String[]) Engine.last("nativeGetPreferenceValues")[0]);
        EditTextPreference line = (EditTextPreference) screen.findPreference("CommandLineText");
        assertEquals("-fps", line.getText());
        // The command line's summary shows its current text.
        assertEquals("-fps", line.getSummary());
        assertFalse(((TwoStatePreference) screen.findPreference("RenderUnderNotch")).isChecked());

        set(screen, "CommandLineText", "-fps -windowed");
        set(screen, "RenderUnderNotch", false);
        // The summary follows a change at once, before hide sends anything.
        assertEquals("-fps -windowed", line.getSummary());
        hide(activity);
        // Hiding sends one batch that holds only CommandLineText: RenderUnderNotch was set to
        // false, the value it already had, so it does not count as a change.
        assertEquals(1, Engine.calls("nativeSetPreferenceValues").size());
        assertArrayEquals(new String[]{"CommandLineText"}, (String[]) Engine.last("nativeSetPreferenceValues")[0]);
        assertEquals("-fps -windowed", Engine.preferences.get("CommandLineText").getString());
    }

    @Test
    public void restartFlagFollowsBothArraysAndAValueSetBackIsDropped() throws Exception {
        FeralOverlayTest.gameData();
        // setup() takes the activity through resume, and the controller is kept so the last step
        // can pause and stop it.
        ActivityController<FeralGameActivity> controller = Robolectric.buildActivity(FeralGameActivity.class).setup();
        FeralGameActivity activity = controller.get();
        set(open(activity), "Brightness", 0.75f);
        hide(activity);
        // The third argument of nativeSetPreferenceValues is the restart flag, and a Brightness
        // change leaves it false.
        assertEquals(false, Engine.last("nativeSetPreferenceValues")[2]);

        FeralSettingsScreen screen = open(activity);
        set(screen, "CommandLineText", "-log");
        set(screen, "CommandLineText", "");
        hide(activity);
        // Setting the command line to -log and then back to empty ends where it started, so the
        // value is dropped and no second call is made.
        assertEquals(1, Engine.calls("nativeSetPreferenceValues").size());

        set(open(activity), "FrameRateLimit", 30);
        hide(activity);
        // A FrameRateLimit change, unlike Brightness, sets the restart flag.
        assertEquals(true, Engine.last("nativeSetPreferenceValues")[2]);

        set(open(activity), "RenderUnderNotch", true);
        // Pausing and stopping the activity while the screen is still open also sends the pending
        // change, without any hide.
        controller.pause().stop();
        Object[] saved = Engine.last("nativeSetPreferenceValues");
        assertArrayEquals(new String[]{"RenderUnderNotch"}, (String[]) saved[0]);
        assertEquals(true, saved[2]);
    }

    @Test
    public void languageAppliesAtOnceAndCommandLineSetsOrClearsTheInternalFlags() throws Exception {
        FeralOverlayTest.gameData();
        FeralGameActivity activity = StartRun.start(null, null);
        FeralSettingsScreen screen = open(activity);
        // The default locale is restored in finally, even when the assertion fails, so later tests
        // in the same JVM start from the same locale.
        Locale before = Locale.getDefault();
        try {
            set(screen, "Language", "fr");
            // The activity's configuration takes the new language at once, without hiding the
            // overlay.
            assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }

        SharedPreferences flags = activity.getPreferences();
        set(screen, "CommandLineText", "feralinternal");
        // The key checked is the whole command-line text, so "feralinternal
        // harmfulinternalfeatures" below is a key of its own.
        assertTrue(flags.getBoolean("feralinternal", false));
        set(screen, "CommandLineText", "feralinternal harmfulinternalfeatures");
        assertTrue(flags.getBoolean("feralinternal harmfulinternalfeatures", false));
        set(screen, "CommandLineText", "-fps");
        // Setting -fps clears both flags again.
        assertFalse(flags.getBoolean("feralinternal", true));
        assertFalse(flags.getBoolean("feralinternal harmfulinternalfeatures", true));
    }

    @Test
    public void aCategoryTheEngineHidesIsRemoved() throws Exception {
        // An integer 1 for HideAdvancedSettings hides the advanced category.
        Engine.preferences.put("HideAdvancedSettings", data(VariantData.TYPE_INTEGER, 1, null));
        FeralOverlayTest.gameData();
        FeralSettingsScreen screen = open(StartRun.start(null, null));
        assertNull(screen.findPreference("Brightness"));
        // Only three keys are asked for, two fewer than the five of a full screen.
        assertEquals(3, ((String[]) Engine.last("nativeGetPreferenceValues")[0]).length);
    }

    @Test
    public void aScreenWithoutPreferencesShownWhileResumedLoadsNothing() throws Exception {
        // No game data is written here, and the screen is added bare to the activity's content
        // instead of through the overlay.
        FeralGameActivity activity = StartRun.start(null, null);
        FeralSettingsScreen empty = new FeralSettingsScreen();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, empty).commitNow();
        // Becoming visible while the activity is resumed is when values load; with no preferences
        // on the screen, the engine is expected not to be called at all.
        empty.setUserVisibleHint(true);
        assertNull(Engine.last("nativeGetPreferenceValues"));
    }

    @Test
    public void loadedValuesCompareByValueAndNeverEqualOtherTypes() {
        // A loaded value equals a plain Double with the same value, but never a String, even one
        // that reads the same.
        assertTrue(data(VariantData.TYPE_FLOAT, 0.1, null).equals(0.1));
        assertFalse(data(VariantData.TYPE_INTEGER, 1, null).equals("1"));
        assertFalse(data(VariantData.TYPE_FLOAT, 1, null).equals("1"));
    }
}
