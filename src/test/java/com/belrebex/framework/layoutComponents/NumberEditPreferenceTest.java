/*
 * Tests NumberEditPreference through its dialog. type() clicks the row, types into the edit text,
 * presses OK and returns the text the field then holds. The engine's FrameRateLimit seeds the
 * field, and each result is checked both in the field and in what the engine gets when the overlay
 * hides.
 */
package com.belrebex.framework.layoutComponents;

import android.app.AlertDialog;
import android.content.DialogInterface;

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
public class NumberEditPreferenceTest {
    @Before
    public void setUp() {
        StartRun.reset();
    }

    /** Taps the row, types the text and presses OK; gives the text the field keeps. */
    static String type(NumberEditPreference field, FeralSettingsScreen screen, String text) {
        // DialogPreference.getDialog() is null until the row has been clicked, so the click must
        // come before the OK button is looked up.
        field.performClick(screen.getPreferenceScreen());
        field.getEditText().setText(text);
        ((AlertDialog) field.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FeralOverlayTest.slide();
        return field.getText();
    }

    @Test
    public void fieldTakesDigitsOnlyCutsNegativesUnlessAllowedAndGivesEmptyAsZero() throws Exception {
        Engine.preferences.put("FrameRateLimit", data(VariantData.TYPE_INTEGER, -5, null));
        FeralOverlayTest.gameData();
        FeralGameActivity activity = StartRun.start(null, null);
        FeralSettingsScreen screen = open(activity);
        NumberEditPreference field = (NumberEditPreference) screen.findPreference("FrameRateLimit");
        // The engine holds -5, but without allowNegative the field shows 0.
        assertEquals("0", field.getText());
        assertEquals("45", type(field, screen, "45"));
        // Text that is not all digits is stored as 0 rather than cut down to 12.
        assertEquals("0", type(field, screen, "12a"));
        assertEquals("", type(field, screen, ""));
        hide(activity);
        // Empty text stays empty in the field but reaches the engine as the integer 0, shown as "0
        // (I)".
        assertEquals("0 (I)", Engine.preferences.get("FrameRateLimit").toString());
        open(activity);
        // A typed negative is also stored as 0.
        assertEquals("0", type(field, screen, "-7"));
        hide(activity);
        assertEquals(0, Engine.preferences.get("FrameRateLimit").mInt);

        NumberEditPreference signed = new NumberEditPreference(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.allowNegative, "true").build());
        signed.setKey("Offset");
        // The field is added to the open screen so that type() can click it from there.
        screen.getPreferenceScreen().addPreference(signed);
        assertEquals("-7", type(signed, screen, "-7"));
    }
}
