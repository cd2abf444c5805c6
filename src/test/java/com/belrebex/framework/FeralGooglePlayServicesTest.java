/*
 * Covers the activity's Google Play services object. This includes sign-in at startup, silent
 * sign-in from a stored account, and the Drive scope request. It also covers the expansion-file
 * checks that decide whether startup continues, asks for a storage permission or starts a
 * download. Static helpers write one-byte data files and answer a started screen by running
 * SignInActivity and returning its result. Another helper presses the showing dialog's first
 * button and waits for its callback on the dialog executor.
 */
package com.belrebex.framework;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import app.activity.callbacks.TaskExecutor;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.gridas.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;

import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeralGooglePlayServicesTest {
    static final String ACCOUNT = "player@example.com";

    @Before
    public void setUp() {
        StartRun.reset();
    }

    static File data(File dir, String name) throws Exception {
        // With no dir given, the file goes into a new temporary directory.
        File file = new File(dir != null ? dir : Files.createTempDirectory("device").toFile(), name);
        Files.write(file.toPath(), new byte[]{1});
        return file;
    }

    /** The system starts the screen asked for with this code and hands its answer back. */
    static void answer(FeralGameActivity activity, int requestCode) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Fails unless the next screen started for a result carries this code. These tests use
        // 1001 for sign-in and 1002 for the Drive scope.
        assertEquals(requestCode, request.requestCode);
        Activity screen = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        StartRun.settle();
    }

    /** The shown dialog's first button, once its callback has run off the UI thread. */
    static FeralCommonDialog pressContinue(FeralGameActivity activity) throws Exception {
        FeralCommonDialog shown = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // If several FeralCommonDialogs are showing, the last one in the fragment list is
            // pressed.
            if (fragment instanceof FeralCommonDialog && ((FeralCommonDialog) fragment).getDialog().isShowing()) shown = (FeralCommonDialog) fragment;
        }
        shown.buttonsBar.findViewWithTag(1).performClick();
        // Waiting on an empty task lets the button's callback finish on that executor before the
        // caller asserts.
        new TaskExecutor(null).executor.submit(() -> {}).get();
        return shown;
    }

    @Test
    public void signInCompletesThroughTheSignInScreenAndSignOutEndsIt() throws Exception {
        FeralGameActivity activity = StartRun.start(data(null, "game_core.obb"), ACCOUNT);
        FeralGooglePlayServices play = activity.googlePlay;
        String id = play.getAccountId();

        // With an account present at start, sign-in has already completed: the service is
        // connected and the activity holds the player id.
        assertTrue(play.isConnected());
        assertTrue(activity.playServicesConnected);
        assertEquals(id, activity.playerId);

        // Signing in again while already signed in restores playerId without starting a sign-in
        // screen.
        activity.playerId = null;
        play.signIn();
        StartRun.settle();
        assertEquals(id, activity.playerId);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        play.signOut();
        assertFalse(play.isConnected());
        assertNull(play.getAccountId());
    }

    @Test
    public void expiredStoredAccountIsSignedInSilently() throws Exception {
        // Stores a sign-in with the games-lite and email scopes added. The last argument is the
        // current time in seconds, which makes the account expired. Startup still signs in
        // silently and takes the id "42".
        Set<Scope> scopes = new HashSet<>(GoogleSignInOptions.DEFAULT_SIGN_IN.getScopes());
        scopes.add(Games.SCOPE_GAMES_LITE);
        scopes.add(new Scope("email"));
        Storage.getInstance(RuntimeEnvironment.getApplication()).save(new GoogleSignInOptions(scopes, null),
                new GoogleSignInAccount("42", ACCOUNT, scopes, System.currentTimeMillis() / 1000));

        FeralGameActivity activity = StartRun.start(data(null, "game_core.obb"), null);

        assertEquals("42", activity.playerId);
    }

    @Test
    public void driveScopeIsGrantedThroughRequest1002AndReadiesTheSaveSync() throws Exception {
        FeralGameActivity activity = StartRun.start(data(null, "game_core.obb"), ACCOUNT);
        FeralGooglePlayServices play = activity.googlePlay;
        // A signed-in account has no Drive access until it is asked for.
        assertTrue(play.needsDriveAuthorization());

        // requestDriveScope returns true and starts a screen with code 1002. Once it is answered,
        // Drive needs no more authorisation and a save sync is flagged.
        assertTrue(play.requestDriveScope());
        answer(activity, 1002);
        assertFalse(play.needsDriveAuthorization());
        assertTrue(activity.driveSyncNeeded);

        // Without an account, Drive needs a sign-in first.
        play.signOut();
        // Without an account, asking for Drive starts sign-in with code 1001 first.
        assertTrue(play.needsDriveAuthorization());
        play.requestDriveScope();
        StartRun.settle();
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void missingDataAsksToWriteThenStartsTheDownload() throws Exception {
        FeralGameActivity activity = StartRun.start(null, null);
        // With no data, continuing on the missing-data dialog asks for WRITE_EXTERNAL_STORAGE with
        // request code 2. Granting it creates the downloader.
        FeralCommonDialog dialog = pressContinue(activity);
        assertEquals(activity.getString(R.string.ExpansionError_Missing_Title), dialog.message);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.googlePlay.downloader);
    }

    /** A core data file that can't be read: a link to nothing, unreadable even by root. */
    static File unreadableData() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        File link = new File(RuntimeEnvironment.getApplication().getObbDir(), "game_core.obb");
        Files.createSymbolicLink(link.toPath(), new File(link.getParent(), "gone").toPath());
        return link;
    }

    @Test
    public void unreadableDataAsksToReadThenChecksAgain() throws Exception {
        // Unreadable data asks for READ_EXTERNAL_STORAGE with code 1 instead. The link is replaced
        // with a real file before the grant, so the recheck finds the data and startup goes on to
        // sign-in.
        File link = unreadableData();
        FeralGameActivity activity = StartRun.start(null, null);
        FeralCommonDialog dialog = pressContinue(activity);
        assertEquals(activity.getString(R.string.ExpansionError_Unreadable_Title), dialog.message);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        Files.delete(link.toPath());
        data(link.getParentFile(), link.getName());
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        StartRun.settle();
        assertTrue(activity.googlePlay.obbAvailable);
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void continueOnTheUnreadableDataDialogWithReadHeldGoesOnWithStartup() throws Exception {
        // With read permission already held, continue rechecks without asking again. The file,
        // replaced after start, is found and sign-in follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File link = unreadableData();
        FeralGameActivity activity = StartRun.start(null, null);
        Files.delete(link.toPath());
        data(link.getParentFile(), link.getName());
        assertEquals(activity.getString(R.string.ExpansionError_Unreadable_Title), pressContinue(activity).message);
        StartRun.settle();
        assertTrue(activity.googlePlay.obbAvailable);
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void dataIsFoundInTheAssetsAsACoreObbOrUnderTheLegacyName() throws Exception {
        FeralGameActivity activity = StartRun.start(null, null);
        FeralGooglePlayServices play = activity.googlePlay;
        File obbDir = activity.getObbDir();
        // An empty obb dir and no asset data fail the check.
        assertFalse(play.checkExpansionFiles(false));

        String version = "." + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + ".";
        // The legacy name is main.<versionCode>.<package>.obb. Renaming it to
        // main.7.<versionCode>... no longer matches, so the exact form is required.
        File legacy = data(obbDir, "main" + version + activity.getPackageName() + ".obb");
        assertTrue(play.checkExpansionFiles(false));
        legacy.renameTo(new File(obbDir, "main.7" + version + activity.getPackageName() + ".obb"));
        assertFalse(play.checkExpansionFiles(false));
        // A core file renamed to any other .obb name does not count.
        data(obbDir, "game_core.obb").renameTo(new File(obbDir, "x.obb"));
        assertFalse(play.checkExpansionFiles(false));
        data(obbDir, "game_core.obb");
        // game_core.obb alone passes and sets obbAvailable.
        assertTrue(play.checkExpansionFiles(false));
        assertTrue(play.obbAvailable);

        // With the obb dir emptied, an assets/game.obb entry in an added asset path is enough.
        for (File file : obbDir.listFiles()) file.delete();
        File apk = File.createTempFile("data", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/game.obb"));
        }
        // addAssetPath is not public, so it is called by reflection to make the zip's entries
        // visible through getAssets().
        ReflectionHelpers.callInstanceMethod(activity.getAssets(), "addAssetPath", ReflectionHelpers.ClassParameter.from(String.class, apk.getPath()));
        assertTrue(play.checkExpansionFiles(false));
    }
}
