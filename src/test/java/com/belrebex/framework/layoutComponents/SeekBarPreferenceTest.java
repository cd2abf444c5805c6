/*
 * Tests SeekBarPreference's row and dialog: the range and value texts, picking with the bar, and
 * what gets stored. pick() clicks the row, moves the bar, reads the value the dialog shows, then
 * presses OK. The engine's Brightness covers the float case, checked in the engine after hide. A
 * bar built from attributes covers the whole-number case, checked in the activity's preferences.
 */
package com.belrebex.framework.layoutComponents;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities.VariantData;
import com.belrebex.framework.fragments.FeralOverlayTest;
import com.belrebex.framework.fragments.FeralSettingsScreen;
import com.belrebex.gridas.R;

import engine.Engine;
import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belrebex.framework.fragments.FeralSettingsScreenTest.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SeekBarPreferenceTest {
    @Before
    public void setUp() {
        StartRun.reset();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row, moves the bar, presses OK; gives the value the dialog showed. */
    static String pick(SeekBarPreference bar, FeralSettingsScreen screen, int progress) {
        bar.performClick(screen.getPreferenceScreen());
        // Progress counts from the minimum: 70 on the 0 to 1 Brightness bar shows 0.7, and 5 on
        // the 10 to 20 bar shows 15.
        bar.seekBar.setProgress(progress);
        String shown = bar.dialogValueView.getText().toString();
        ((AlertDialog) bar.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FeralOverlayTest.slide();
        return shown;
    }

    @Test
    public void barShowsItsRangeAndValueAndStoresThePickAsFloatOrWholeNumber() throws Exception {
        Engine.preferences.put("Brightness", data(VariantData.TYPE_FLOAT, 0.25, null));
        FeralOverlayTest.gameData();
        FeralGameActivity activity = StartRun.start(null, null);
        FeralSettingsScreen screen = open(activity);
        SeekBarPreference bar = (SeekBarPreference) screen.findPreference("Brightness");
        View row = bar.getView(null, new FrameLayout(activity));
        // Whole-number ends of the range are shown without a decimal part.
        assertEquals("(0 - 1)", text(row, R.id.preference_widget_seekbar_range));
        assertEquals("0.25", text(row, R.id.preference_widget_seekbar_value));

        assertEquals("0.7", pick(bar, screen, 70));
        // The row built earlier shows the new value after OK, without being built again.
        assertEquals("0.7", text(row, R.id.preference_widget_seekbar_value));
        hide(activity);
        // Brightness reaches the engine as a float once the overlay hides.
        assertEquals(0.7, Engine.preferences.get("Brightness").getFloat(), 1e-6);

        SeekBarPreference whole = new SeekBarPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.seekBarMin, "10").addAttribute(R.attr.seekBarMax, "20")
                .addAttribute(R.attr.seekBarValueFormat, "%s fps").addAttribute(android.R.attr.defaultValue, "14").build());
        whole.setKey("Fps");
        screen.getPreferenceScreen().addPreference(whole);
        // Adding the bar to the screen stores its default of 14 in the activity's preferences at
        // once.
        assertEquals(14, activity.getPreferences().getInt("Fps", 0));
        whole.setValue(12.6f);
        // A float value is rounded to the nearest whole number before being stored, so 12.6 gives
        // 13.
        assertEquals(13, activity.getPreferences().getInt("Fps", 0));
        row = whole.getView(null, new FrameLayout(activity));
        assertEquals("(10 - 20)", text(row, R.id.preference_widget_seekbar_range));
        // seekBarValueFormat places the value where %s stands.
        assertEquals("13 fps", text(row, R.id.preference_widget_seekbar_value));

        assertEquals("15 fps", pick(whole, screen, 5));
        // The pick is stored straight away in the activity's preferences, without hiding the
        // overlay.
        assertEquals(15, activity.getPreferences().getInt("Fps", 0));
    }
}
