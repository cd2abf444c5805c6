/*
 * Drives FeralOverlay under Robolectric through opening and closing from the engine side, dragging
 * by position, the close button and back key, an open asked for before the activity starts, and
 * switching tabs. Each test resets StartRun, writes a one-byte game file into the OBB folder,
 * starts the game activity and takes its overlay. slide() then advances the main looper so
 * animations finish. updates() reads back, oldest first, what the recording engine was told, so
 * each test can check that every open and close was reported exactly once.
 */
package com.belrebex.framework.fragments;

import android.os.Looper;
import android.view.KeyEvent;

import app.dialog.SettingsOverlayFragment;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.gridas.R;

import engine.Engine;
import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeralOverlayTest {
    @Before
    public void setUp() {
        // Runs before every test; the exact lists that updates() is compared against assume no
        // engine calls carry over from an earlier test.
        StartRun.reset();
    }

    /** Puts the game's data on the device, so startup ends and the overlay can show. */
    public static void gameData() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        // The content is a single byte, so only the file's name and presence can matter to
        // startup.
        Files.write(new File(RuntimeEnvironment.getApplication().getObbDir(), "game_core.obb").toPath(), new byte[]{1});
    }

    /** Runs the UI thread past the 500 ms slide. */
    public static void slide() {
        // idleFor runs every task queued on the main looper up to 600 ms ahead, which covers the
        // 500 ms slide with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** What the engine was told of each open (true) and close (false). */
    static List<Object> updates() {
        List<Object> updates = new ArrayList<>();
        // Only the first argument of each nativeOverlayUpdated call is kept, so the result
        // compares directly with lists such as List.of(true, false, true).
        for (Engine.Call call : Engine.calls("nativeOverlayUpdated")) updates.add(call.args[0]);
        return updates;
    }

    @Test
    public void engineOpensDragsAndClosesTheOverlay() throws Exception {
        gameData();
        FeralOverlay overlay = StartRun.start(null, null).overlay;
        // half is the dividing drag point: a drag ending at half - 1 is expected to close the
        // overlay and one ending at half to open it.
        int half = overlay.overlayWidth / 2;
        // Nothing is shown until something opens the overlay.
        assertFalse(overlay.getDialog().isShowing());
        overlay.animateOpen(true);
        slide();
        assertTrue(overlay.isOverlayOpened());
        // A translation of 0 is the fully open position.
        assertEquals(0f, overlay.view.getTranslationX(), 0f);

        overlay.animatePosition(half - 1);
        // animatePosition(x) places the view at x - overlayWidth; with a width of, say, 400, a
        // drag to 199 leaves it at -201, mostly off the left edge.
        assertEquals(half - 1 - overlay.overlayWidth, overlay.view.getTranslationX(), 0f);
        // Ending the drag below half slides it shut and hides the dialog once the slide is over.
        overlay.animatePositionEnd(half - 1);
        slide();
        assertFalse(overlay.isOverlayOpened());
        assertFalse(overlay.getDialog().isShowing());

        overlay.animatePosition(half);
        // A new drag shows the dialog at once, before the drag ends.
        assertTrue(overlay.getDialog().isShowing());
        overlay.animatePositionEnd(half);
        slide();
        assertTrue(overlay.isOverlayOpened());
        assertEquals(0f, overlay.view.getTranslationX(), 0f);
        // Each drag that changed the state is reported once, and nothing is reported while a drag
        // is still in progress.
        assertEquals(List.of(true, false, true), updates());
    }

    @Test
    public void closeButtonAndBackKeySlideItShutAndEachChangeIsToldOnce() throws Exception {
        gameData();
        FeralOverlay overlay = StartRun.start(null, null).overlay;
        overlay.animateOpen(true);
        slide();
        // The close button marks the overlay closed at once, while the dialog stays shown until
        // the slide has finished.
        overlay.view.findViewById(R.id.btnClose).performClick();
        assertFalse(overlay.isOverlayOpened());
        assertTrue(overlay.getDialog().isShowing());
        slide();
        assertFalse(overlay.getDialog().isShowing());

        // Asking to open twice in a row must still give a single open report, as the final list
        // requires.
        overlay.animateOpen(true);
        overlay.animateOpen(true);
        slide();
        // A true result means the dialog handled the back key.
        assertTrue(overlay.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        slide();
        assertFalse(overlay.getDialog().isShowing());
        // Closing hides the dialog but leaves the fragment added, so it can be opened again.
        assertTrue(overlay.isAdded());
        assertEquals(List.of(true, false, true, false), updates());
    }

    @Test
    public void anOpenRequestedBeforeStartIsReplayedOnceStarted() throws Exception {
        gameData();
        // create() alone, without start, gives an activity whose overlay exists but has no dialog
        // yet.
        ActivityController<FeralGameActivity> controller = Robolectric.buildActivity(FeralGameActivity.class).create();
        FeralOverlay overlay = controller.get().overlay;
        overlay.animateOpen(true);
        // The request is recorded as opened even though nothing can be shown; getDialog() stays
        // null until the fragment starts.
        assertTrue(overlay.isOverlayOpened());
        assertNull(overlay.getDialog());
        // Starting and resuming must replay the remembered request: the dialog shows and the
        // engine gets exactly one open report.
        controller.start().resume().visible();
        slide();
        assertTrue(overlay.getDialog().isShowing());
        assertEquals(List.of(true), updates());
    }

    @Test
    public void showTabSwitchesTabsAndSendCommandReachesTheTab() throws Exception {
        gameData();
        FeralOverlay overlay = StartRun.start(null, null).overlay;
        SettingsOverlayFragment other = new SettingsOverlayFragment();
        other.overlay = overlay;
        other.titleRes = R.string.Settings_Advanced;
        // A second SettingsOverlayFragment is registered under key 2, alongside the tab already
        // under key 1, with its own title resource.
        overlay.tabs.put(2, other);
        overlay.showTab(2);
        slide();
        // The title view shows the text of the tab's titleRes.
        assertEquals("Advanced", overlay.titleView.getText().toString());
        assertSame(other, overlay.getChildFragmentManager().findFragmentById(R.id.viewContainer));

        // Command 200 sent to tab 2 returns null; after the slide, the tab under key 1 is back in
        // the container, and the engine still has only its one open report.
        assertNull(overlay.sendCommand(2, 200, null));
        slide();
        assertSame(overlay.tabs.get(1), overlay.getChildFragmentManager().findFragmentById(R.id.viewContainer));
        assertEquals(List.of(true), updates());
    }
}
