/*
 * Checks that the first entry in the settings screen's fourth item, a preference group, is a
 * NoticePreference. Its row must have a plain background in the overlay message colour. The screen
 * is reached through the shared open() helper after game data is in place.
 */
package com.belrebex.framework.layoutComponents;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceGroup;
import android.widget.FrameLayout;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.FeralOverlayTest;
import com.belrebex.framework.fragments.FeralSettingsScreenTest;
import com.belrebex.gridas.R;

import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NoticePreferenceTest {
    @Before
    public void setUp() {
        StartRun.reset();
    }

    @Test
    public void noticeRowIsDrawnOverItsBackground() throws Exception {
        FeralOverlayTest.gameData();
        FeralGameActivity activity = StartRun.start(null, null);
        PreferenceGroup advanced = (PreferenceGroup) FeralSettingsScreenTest.open(activity).getPreferenceScreen().getPreference(3);
        NoticePreference notice = (NoticePreference) advanced.getPreference(0);
        // With no view to reuse, getView builds a new row, and the FrameLayout serves only as its
        // parent.
        ColorDrawable background = (ColorDrawable) notice.getView(null, new FrameLayout(activity)).getBackground();
        assertEquals(activity.getColor(R.color.feralOverlayMsgBg), background.getColor());
    }
}
