/*
 * Checks that ButtonBarLayout stacks its buttons when the width offered is not enough to hold them
 * side by side. A three-button dialog is made through FeralCommonDialog and settled first. The bar
 * is then measured again at exact widths around totalChildWidth, the width the buttons need in one
 * row.
 */
package com.belrebex.framework.layoutComponents;

import android.view.View;
import android.view.ViewGroup;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.FeralCommonDialog;

import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ButtonBarLayoutTest {
    @Before
    public void setUp() {
        StartRun.reset();
    }

    static void measure(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Test
    public void buttonsStackWhenTheyDoNotFitSideBySide() throws Exception {
        FeralGameActivity activity = StartRun.start(null, null);
        FeralCommonDialog dialog = FeralCommonDialog.createDialog(0, activity, null, "Save", null, null,
                new String[]{"Upload", "Keep", "Later"}, null, null);
        StartRun.settle();
        ButtonBarLayout bar = (ButtonBarLayout) dialog.buttonsBar;
        int row = bar.totalChildWidth;
        assertFalse(bar.isStacked());
        assertEquals(row, bar.getWidth());

        measure(bar, row - 1);
        assertTrue(bar.isStacked());
        // Stacked buttons are stretched to the bar's full width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, bar.getChildAt(0).getLayoutParams().width);
        measure(bar, row);
        // At exactly row the bar stays stacked, though it first laid out unstacked at that same
        // width, so equality keeps whatever state the bar already has; only row + 1 unstacks it.
        assertTrue(bar.isStacked());
        measure(bar, row + 1);
        assertFalse(bar.isStacked());
    }
}
