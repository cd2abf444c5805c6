/*
 * Checks that a custom dialog's tagged buttons report the dialog id and the button tag to the
 * engine, and that a tag listed in Engine.keepOpenTags leaves the dialog showing. Engine records
 * native calls so the test can read the arguments of the latest one.
 */
package app.dialog;

import android.view.View;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.gridas.R;

import engine.Engine;
import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GenericDialogFragmentTest {
    @Before
    public void setUp() {
        StartRun.reset();
    }

    @Test
    public void taggedButtonReportsToTheEngineAndClosesUnlessKeptOpen() throws Exception {
        FeralGameActivity activity = StartRun.start(null, null);
        Engine.keepOpenTags.add("ok");
        // 11 is the dialog id that each button press reports back together with its tag.
        activity.showCustomDialog(11, R.layout.dialog_generic, false);
        // settle runs the posted UI work so the fragment exists before it is looked up by its
        // "custom" tag.
        StartRun.settle();
        GenericDialogFragment dialog = (GenericDialogFragment) activity.getFragmentManager().findFragmentByTag("custom");
        View buttons = dialog.getView().findViewById(R.id.buttonsContainer);

        buttons.findViewWithTag("ok").performClick();
        StartRun.settle();
        assertEquals(Arrays.asList(11, "ok"), Arrays.asList(Engine.last("nativeDialogCompleteCustom")));
        assertTrue(dialog.getDialog().isShowing());

        buttons.findViewWithTag("cancel").performClick();
        StartRun.settle();
        assertEquals(Arrays.asList(11, "cancel"), Arrays.asList(Engine.last("nativeDialogCompleteCustom")));
        // "cancel" is not in keepOpenTags, so this press both reports and removes the dialog.
        assertFalse(dialog.isAdded());
    }
}
