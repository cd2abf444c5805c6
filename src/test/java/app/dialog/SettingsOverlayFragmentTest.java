/*
 * Checks the settings overlay's expandable list under Robolectric. Tabs and a group are registered
 * on the activity's settingsTab before the activity starts, and then the activity is brought up.
 * The test checks how rows are grouped and which row is checked first. It then picks rows by tap
 * and by onCommand, each time checking that the matching tab's screen is the fragment shown in the
 * R.id.settingsScreen container. slide() is called after each change before the list or the
 * container is read.
 */
package app.dialog;

import android.widget.ExpandableListView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.FeralOverlayTest;
import com.belrebex.framework.fragments.FeralSettingsScreen;
import com.belrebex.gridas.R;

import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.belrebex.framework.fragments.FeralOverlayTest.slide;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsOverlayFragmentTest {
    @Before
    public void setUp() {
        StartRun.reset();
    }

    static FeralSettingsScreen shown(SettingsOverlayFragment tab) {
        // Reads whatever screen fragment currently sits in the tab's child container, so tests can
        // compare it by identity with a tab's screen.
        return (FeralSettingsScreen) tab.getChildFragmentManager().findFragmentById(R.id.settingsScreen);
    }

    @Test
    public void screensAreListedGroupedAndExpandedAndAPickedRowShowsItsScreen() throws Exception {
        FeralOverlayTest.gameData();
        ActivityController<FeralGameActivity> controller = Robolectric.buildActivity(FeralGameActivity.class).create();
        SettingsOverlayFragment tab = controller.get().settingsTab;
        // Tabs and the group must be added before start().resume() builds the list. The result is
        // the two groups counted below, laid out as the flat rows listed further down.
        tab.addTab(R.xml.settings, R.xml.settings, R.string.Settings_Language, "twice");
        tab.addGroup(R.string.Settings_Advanced);
        tab.addTab(R.xml.settings, 0, R.string.Settings_CommandLine, "more");
        controller.start().resume().visible();
        slide();
        ExpandableListView list = tab.settingsList;
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Before anything is picked, flat row 1 is checked, which is the first row under the group
        // header at row 0.
        assertEquals(1, list.getCheckedItemPosition());

        // Flat rows: 0 Settings, 1 Settings, 2 Language, 3 Advanced, 4 Command line.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        // The tap on flat row 2 is followed by slide() so the Language screen is in the container
        // before it is read.
        slide();
        assertEquals(2, list.getCheckedItemPosition());
        // tabs is indexed by flat row position. tabs.get(2) is the Language entry and tabs.get(4)
        // is the Command line entry.
        assertSame(tab.tabs.get(2).screen, shown(tab));
        // The Language tab loads R.xml.settings, and this test expects that screen to hold 8
        // preferences.
        assertEquals(8, shown(tab).getPreferenceScreen().getPreferenceCount());
        // Row 3 is the Advanced group header, so tapping it leaves the check on row 2.
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        assertEquals(2, list.getCheckedItemPosition());

        // Command 200 with a tab's key selects that tab: "more" is the key given to Command line,
        // which is flat row 4.
        tab.onCommand(200, "more");
        slide();
        assertEquals(4, list.getCheckedItemPosition());
        assertSame(tab.tabs.get(4).screen, shown(tab));
        // A key that no tab has is ignored, so selectedTab stays at 4.
        tab.onCommand(200, "unknown");
        assertEquals(4, tab.selectedTab);
    }
}
