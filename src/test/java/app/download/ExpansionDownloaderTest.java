/*
 * Tests the expansion-file download that begins when the device has no game data. In this
 * environment the licence check is refused, which shows a no-internet dialog whose positive button
 * runs the check again. The last test reaches the DownloadCallback behind that button by
 * reflection and fills its helper with file names and, in the same order, file URIs. Calling
 * a(21047) then makes the engine fetch only the missing file through nativeDownloadURL. Once the
 * file exists, the activity finishes and starts itself again.
 */
package app.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.downloader.GoogleDownloaderService;
import com.belrebex.gridas.R;

import engine.Engine;
import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloaderTest {
    FeralGameActivity activity;

    @Before
    public void setUp() throws Exception {
        // With no data file and no account, startup stops at the missing-data dialog, so every
        // test begins from there.
        StartRun.reset();
        // No data on the device: the game waits on its missing-data dialog.
        activity = StartRun.start(null, null);
    }

    /** The no-internet dialog the refused check shows. */
    AlertDialog refusal() throws Exception {
        // settle() runs first so the refused check's dialog has been posted before the latest
        // dialog is read.
        StartRun.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.RemoteResources_NoInternetConnection), shadowOf(dialog).getTitle());
        return dialog;
    }

    @Test
    public void refusedLicenceShowsTheNoInternetDialogWhoseButtonChecksAgain() throws Exception {
        activity.googlePlay.startDownload();
        AlertDialog dialog = refusal();
        ExpansionDownloader downloader = activity.googlePlay.downloader;
        // startDownload passes the activity's game id to the static gameId field of
        // GoogleDownloaderService.
        assertEquals(activity.getGameId(), GoogleDownloaderService.gameId);

        // The retry button and a second startDownload each show a new refusal dialog. The
        // downloader instance is kept the same across both.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotSame(dialog, refusal());
        activity.googlePlay.startDownload();
        assertNotSame(dialog, refusal());
        assertSame(downloader, activity.googlePlay.downloader);
        // A refused check never asks the engine to download anything.
        assertTrue(Engine.calls("nativeDownloadURL").isEmpty());
    }

    @Test
    public void licenceIsRefusedAlsoWhenTheServiceCannotBeBound() throws Exception {
        // If bindService throws a SecurityException, the user sees the same refusal, and pressing
        // retry refuses again.
        shadowOf(RuntimeEnvironment.getApplication()).setThrowInBindService(new SecurityException());
        activity.googlePlay.startDownload();
        refusal().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        refusal();
        assertTrue(Engine.calls("nativeDownloadURL").isEmpty());
    }

    @Test
    public void behindTheCheckTheMissingFileIsFetchedAndTheGameRestarts() throws Exception {
        activity.googlePlay.startDownload();
        // The positive button's message lives in AlertDialog's private mAlert field. Its obj is
        // the RetryClickListener whose runnable holds the callback.
        Message retry = ReflectionHelpers.getField(ReflectionHelpers.getField(refusal(), "mAlert"), "mButtonPositiveMessage");
        DownloadCallback callback = ((RetryClickListener) retry.obj).runnable.callback;
        File obbDir = activity.getObbDir();
        // game_patch.obb is already in the obb dir, so only game_core.obb should be fetched.
        Files.write(new File(obbDir, "game_patch.obb").toPath(), new byte[]{1});
        File served = Files.createTempFile("served", ".obb").toFile();
        callback.helper.names.addAll(Arrays.asList("game_patch.obb", "game_core.obb"));
        // Index 0 gets a URI to an existing temporary file. Index 1 gets a URI to "gone", a file
        // that does not exist.
        callback.helper.h.addAll(Arrays.asList(served.toURI().toString(), new File(served.getParent(), "gone").toURI().toString()));

        callback.a(21047);
        StartRun.settle();
        File core = new File(obbDir, "game_core.obb");
        // The engine is asked once, with the second URI and core's absolute path, because the
        // patch is present. Since the source is missing, no core file appears, expansionFileCount
        // is 2, and the activity keeps running.
        assertEquals(Arrays.asList(callback.helper.h.get(1), core.getAbsolutePath()), Arrays.asList(Engine.last("nativeDownloadURL")));
        assertEquals(2, activity.expansionFileCount);
        assertFalse(activity.isFinishing());

        // Pointing index 1 at the existing file lets the second attempt create game_core.obb.
        callback.helper.h.set(1, served.toURI().toString());
        callback.a(21047);
        StartRun.settle();
        // Two calls in total: the second attempt produces the file, obbAvailable turns true, and
        // the activity finishes and starts a new FeralGameActivity.
        assertEquals(2, Engine.calls("nativeDownloadURL").size());
        assertTrue(core.isFile());
        assertTrue(activity.googlePlay.obbAvailable);
        assertTrue(activity.isFinishing());
        assertEquals(FeralGameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
