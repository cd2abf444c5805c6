/*
 * Robolectric tests for save sync across simulated game sessions. start opens the game with a
 * one-byte OBB and, when sync is on, signs in and grants Drive access; stop triggers a backup of
 * the external saves folder into a zip in the files directory whose comment is an MD5 etag, also
 * written beside the saves. With sync on the zip goes to a Drive store in a per-test temporary
 * folder, and the next start compares etags to restore, download or ask. drain must follow each
 * step, since the work hops between the backend thread, the dialog queue and the main looper.
 */
package app.activity.callbacks;

import android.app.Activity;
import android.app.Fragment;
import android.app.Instrumentation;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.drive.DriveBackend;
import app.drive.DriveStorage;

import com.google.android.gms.auth.api.signin.SignInActivity;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.gridas.R;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;

import engine.StartRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveSyncManagerTest {
    /**
     * Passed to StartRun as the signed-in account only when sync is on.
     */
    static final String ACCOUNT = "player@example.com";
    private File obb;

    @Before
    public void setUp() throws Exception {
        StartRun.reset();
        // A one-byte OBB is enough game data for startup to go past the missing-data error.
        obb = new File(Files.createTempDirectory("device").toFile(), "game_core.obb");
        Files.write(obb.toPath(), new byte[]{1});
        // Pointed at a fresh temporary folder per test and cleared in tearDown, so cloud files
        // never carry from one test to another.
        System.setProperty("drive.store.dir", Files.createTempDirectory("drive").toString());
    }

    @After
    public void tearDown() {
        System.clearProperty("drive.store.dir");
    }

    /** Starts the game; with sync on, the player signs in and grants Drive file access when the game asks. */
    private FeralGameActivity start(boolean sync) throws Exception {
        // commit writes synchronously, so the preference is stored before StartRun.start reads it;
        // apply could still be pending.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("DriveSaveSync", sync).commit();
        FeralGameActivity activity = StartRun.start(obb, sync ? ACCOUNT : null);
        // Later starts in the same test may already hold Drive access, so the grant is only walked
        // through when asked.
        if (sync && activity.googlePlay.needsDriveAuthorization()) {
            assertTrue(activity.googlePlay.requestDriveScope());
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(1002, request.requestCode);
            // Runs the sign-in screen from the started intent and hands its result back to the
            // game as the system would.
            Activity screen = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
            shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        drain(activity);
        return activity;
    }

    /** Runs the backend thread, the dialog queue and the main looper until the work they hand each other is done. */
    private static void drain(FeralGameActivity activity) throws Exception {
        // Waiting on an empty task returns once everything queued before it has run; 30 rounds
        // leave room for work that each stage posts to the next.
        for (int i = 0; i < 30; i++) {
            activity.saveSync.backend.executor.submit(() -> {}).get();
            new TaskExecutor(null).executor.submit(() -> {}).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void stop(FeralGameActivity activity) throws Exception {
        // Stopping the activity is what starts the backup, and draining waits for the zip and any
        // upload to finish.
        new Instrumentation().callActivityOnStop(activity);
        drain(activity);
    }

    /** A fresh install: the app's files and external files go, the cloud stays. */
    private static void wipe(FeralGameActivity activity) {
        // The files directory holds the cached zip, and the external directory holds the saves and
        // the etag file.
        Utilities.Files.deleteRecursively(activity.getFilesDir());
        Utilities.Files.deleteRecursively(activity.getExternalFilesDir(null));
    }

    private static File save(FeralGameActivity activity, String name, String text) throws Exception {
        File file = new File(activity.getExternalFilesDir(null), "feral_app_support/saves/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        // Two seconds ahead of now keeps the save newer than the last backup even when both land
        // within one second; setLastModified reports failure by returning false, hence the assert.
        assertTrue(file.setLastModified(System.currentTimeMillis() + 2000));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static File cache(FeralGameActivity activity) {
        // The cached backup lives in internal storage, so it survives deleting the external files.
        return new File(activity.getFilesDir(), "feral_backup/saves.zip");
    }

    private static File etag(FeralGameActivity activity) {
        // The etag file is hidden by its leading dot and sits beside the saves folder, not inside
        // it.
        return new File(activity.getExternalFilesDir(null), "feral_app_support/.saves.etag");
    }

    private static List<com.google.api.services.drive.model.File> cloud(FeralGameActivity activity) throws Exception {
        assertTrue(activity.saveSync.backend.isReady());
        // Lists every untrashed file in the Drive store, folders included.
        return ((DriveStorage) activity.saveSync.backend).drive.new Files().new List().setQ("trashed = false").execute().getFiles();
    }

    private static com.google.api.services.drive.model.File find(List<com.google.api.services.drive.model.File> items, String name) {
        for (com.google.api.services.drive.model.File item : items) if (name.equals(item.getName())) return item;
        return null;
    }

    private static FeralCommonDialog shown(FeralGameActivity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof FeralCommonDialog && ((FeralCommonDialog) fragment).getDialog() != null
                    && ((FeralCommonDialog) fragment).getDialog().isShowing()) return (FeralCommonDialog) fragment;
        }
        return null;
    }

    @Test
    public void backupZipsTheSaveWithoutTempOrHiddenFilesOnlyWhenSomethingIsNewer() throws Exception {
        FeralGameActivity activity = start(false);
        // The old time sits before any backup, so only the first stop, which has no zip yet, backs
        // these files up.
        long past = System.currentTimeMillis() - 60_000;
        for (String name : new String[]{"slot1.sav", "sub/a.sav", "Temp/t.sav", ".hidden"}) {
            save(activity, name, name).setLastModified(past);
        }
        stop(activity);

        List<String> names = new ArrayList<>();
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (ZipFile zip = new ZipFile(cache(activity))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
                md5.update(zip.getInputStream(entry).readAllBytes());
            }
            // The comment is the MD5 over every entry's bytes in zip order, printed as 32
            // lowercase hex digits with leading zeros kept by %032x.
            assertEquals(String.format("%032x", new BigInteger(1, md5.digest())), zip.getComment());
        }
        Collections.sort(names);
        // The Temp folder and the dot file are left out; the entry in a subfolder keeps its
        // relative path.
        assertEquals(Arrays.asList("slot1.sav", "sub/a.sav"), names);
        String comment = Utilities.Files.readZipComment(cache(activity));
        assertEquals(comment, read(etag(activity)));

        // The content changes but the old time stays, so the etag does not change: the backup
        // decision rests on modification times, not on content.
        save(activity, "slot1.sav", "changed").setLastModified(past);
        stop(activity);
        assertEquals(comment, Utilities.Files.readZipComment(cache(activity)));

        save(activity, "slot1.sav", "changed");
        stop(activity);
        assertNotEquals(comment, Utilities.Files.readZipComment(cache(activity)));
        assertEquals(Utilities.Files.readZipComment(cache(activity)), read(etag(activity)));
    }

    @Test
    public void freshInstallRestoresTheSaveFromTheCachedZip() throws Exception {
        FeralGameActivity activity = start(false);
        save(activity, "slot1.sav", "one");
        stop(activity);
        Utilities.Files.deleteRecursively(activity.getExternalFilesDir(null));

        FeralGameActivity next = start(false);
        // Only the external files went, so the save comes back from the zip kept in the files
        // directory.
        assertEquals("one", read(new File(next.getExternalFilesDir(null), "feral_app_support/saves/slot1.sav")));
        assertEquals(Utilities.Files.readZipComment(cache(next)), read(etag(next)));
        // No loading screen left means startup ran to its end without waiting on a prompt.
        assertNull(next.loadingScreen);
    }

    @Test
    public void backupUploadsIntoThePackageFolderThenReplacesACopyWhoseHashDiffers() throws Exception {
        FeralGameActivity activity = start(true);
        save(activity, "slot1.sav", "one");
        stop(activity);

        List<com.google.api.services.drive.model.File> items = cloud(activity);
        // Two items: the package folder and the saves file inside it.
        assertEquals(2, items.size());
        com.google.api.services.drive.model.File folder = find(items, activity.getPackageName());
        com.google.api.services.drive.model.File file = find(items, "saves");
        assertEquals(Collections.singletonList("root"), folder.parents);
        assertEquals(Collections.singletonList(folder.getId()), file.parents);
        String first = Utilities.Files.readZipComment(cache(activity));
        assertEquals(first, file.getAppProperties().get("ETAG"));
        // SAVE_TYPE is stored as an empty string rather than left out.
        assertEquals("", file.getAppProperties().get("SAVE_TYPE"));
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        ((DriveStorage) activity.saveSync.backend).drive.new Files().new Get(file.getId()).executeMediaAndDownloadTo(content);
        // The uploaded bytes are exactly the cached zip.
        assertArrayEquals(Files.readAllBytes(cache(activity).toPath()), content.toByteArray());

        save(activity, "slot1.sav", "two");
        stop(activity);
        items = cloud(activity);
        // Still two items after a second backup, so the changed save replaced the cloud copy
        // rather than adding one.
        assertEquals(2, items.size());
        String second = find(items, "saves").getAppProperties().get("ETAG");
        assertNotEquals(first, second);
        assertEquals(second, Utilities.Files.readZipComment(cache(activity)));
        assertEquals(second, read(etag(activity)));

        // Cloud and save agree, so the next start asks nothing.
        FeralGameActivity next = start(true);
        assertNull(shown(next));
        assertNull(next.loadingScreen);
    }

    @Test
    public void freshInstallDownloadsAndRestoresTheCloudSaveThenStartupGoesOn() throws Exception {
        FeralGameActivity activity = start(true);
        save(activity, "slot1.sav", "one");
        stop(activity);
        wipe(activity);

        FeralGameActivity next = start(true);
        assertEquals("one", read(new File(next.getExternalFilesDir(null), "feral_app_support/saves/slot1.sav")));
        // After the download, the etag file holds the cloud copy's ETAG, so the next start sees
        // them as equal.
        assertEquals(find(cloud(next), "saves").getAppProperties().get("ETAG"), read(etag(next)));
        assertNull(next.loadingScreen);
    }

    @Test
    public void aDifferingCloudCopyAsksAndSyncTakesItWhileKeepKeepsTheLocalSave() throws Exception {
        FeralGameActivity activity = start(true);
        save(activity, "slot1.sav", "cloud");
        stop(activity);

        for (int button : new int[]{1, 2}) {
            // Each round wipes and writes a local save that differs from the cloud, so the first
            // round's choice cannot settle the second.
            wipe(activity);
            save(activity, "slot1.sav", "local");
            FeralGameActivity next = start(true);
            FeralCommonDialog dialog = shown(next);
            assertEquals(next.getString(R.string.GenericUI_CreateOrSyncSaveProfile_Title), dialog.message);
            // The loading screen stays while the question is open, so startup waits on the answer.
            assertNotNull(next.loadingScreen);

            dialog.buttonsBar.findViewWithTag(button).performClick();
            drain(next);
            // Button 1 takes the cloud copy and button 2 keeps the local save; both let startup
            // finish.
            assertEquals(button == 1 ? "cloud" : "local", read(new File(next.getExternalFilesDir(null), "feral_app_support/saves/slot1.sav")));
            assertNull(next.loadingScreen);
        }
    }

    @Test
    public void aForcedSaveUploadsTheSaveEvenWhenNothingChanged() throws Exception {
        FeralGameActivity activity = start(true);
        // The save is old and the cloud copy is deleted after the stop, so only the forcing call
        // can make the upload happen.
        save(activity, "slot1.sav", "one").setLastModified(System.currentTimeMillis() - 60_000);
        stop(activity);
        ((DriveStorage) activity.saveSync.backend).drive.new Files().delete(find(cloud(activity), "saves").getId()).execute();

        FeralGameActivity next = start(true);
        next.saveSync.zipEntry(true, 0, true);
        drain(next);
        // The re-uploaded file carries the same etag as the cached zip.
        assertEquals(Utilities.Files.readZipComment(cache(next)), find(cloud(next), "saves").getAppProperties().get("ETAG"));
    }

    @Test
    public void listingThePackageFolderAgainGivesEveryFile() throws Exception {
        FeralGameActivity activity = start(true);
        save(activity, "slot1.sav", "one");
        stop(activity);
        com.google.api.services.drive.model.File uploaded = find(cloud(activity), "saves");
        ((DriveStorage) activity.saveSync.backend).drive.new Files().new Create(new com.google.api.services.drive.model.File().setName("notes").setParents(uploaded.parents).setAppProperties(uploaded.getAppProperties()),
                new FileContent(null, cache(activity))).execute();

        // The second round checks that listing the same folder again still returns both children.
        for (int round = 0; round < 2; round++) {
            Task<ArrayList<DriveBackend.DriveEntry>> listing = activity.saveSync.session.findChildren(null, null);
            drain(activity);
            assertEquals(2, listing.getResult().size());
        }
    }

    @Test
    public void resolveEntryDeletesTheCloudCopyAndTheCachedZip() throws Exception {
        FeralGameActivity activity = start(true);
        save(activity, "slot1.sav", "one");
        stop(activity);

        // Only the cloud copy and the cached zip go; the package folder is kept.
        activity.saveSync.resolveEntry(activity.saveSync.syncEntries.get(0));
        drain(activity);
        List<com.google.api.services.drive.model.File> items = cloud(activity);
        assertEquals(1, items.size());
        assertEquals(activity.getPackageName(), items.get(0).getName());
        assertFalse(cache(activity).exists());
    }

    @Test
    public void duplicatePackageFoldersMergeIntoTheNewestAndExtraCopiesGo() throws Exception {
        FeralGameActivity activity = start(true);
        save(activity, "slot1.sav", "one");
        stop(activity);
        // Another device adds a newer copy of the save, then a package folder of its own.
        Drive drive = ((DriveStorage) activity.saveSync.backend).drive;
        com.google.api.services.drive.model.File uploaded = find(cloud(activity), "saves");
        com.google.api.services.drive.model.File copy = drive.new Files().new Create(new com.google.api.services.drive.model.File().setName("saves").setParents(uploaded.parents).setAppProperties(uploaded.getAppProperties()),
                new FileContent(null, cache(activity))).execute();
        // A second package folder created later, with no parent given, and so newer than the one
        // that holds the saves.
        com.google.api.services.drive.model.File newer = drive.new Files().new Create(new com.google.api.services.drive.model.File().setName(activity.getPackageName()).setMimeType("application/vnd.google-apps.folder")).execute();

        FeralGameActivity next = start(true);
        List<com.google.api.services.drive.model.File> items = cloud(next);
        // Two items left: the older folder and the original saves file were removed.
        assertEquals(2, items.size());
        assertEquals(newer.getId(), find(items, next.getPackageName()).getId());
        assertEquals(copy.getId(), find(items, "saves").getId());
        // The newest copy of the save was moved into the newest folder.
        assertEquals(Collections.singletonList(newer.getId()), find(items, "saves").parents);
        assertNull(next.loadingScreen);
    }

    @Test
    public void aLegacyEtagMovesToTheHiddenNameUnlessOneIsThere() throws Exception {
        FeralGameActivity activity = start(false);
        File saves = new File(activity.getExternalFilesDir(null), "feral_app_support/saves");
        File legacy = new File(saves.getParentFile(), "saves.etag");
        saves.mkdirs();
        Files.write(legacy.toPath(), "abc".getBytes());

        // etagFile returns the hidden path and moves the legacy saves.etag there, contents intact.
        assertEquals(etag(activity), activity.saveSync.etagFile(saves));
        assertEquals("abc", read(etag(activity)));
        assertFalse(legacy.exists());

        Files.write(legacy.toPath(), "old".getBytes());
        activity.saveSync.etagFile(saves);
        // With the hidden file already there, the legacy file is not moved over it, so "abc"
        // stays.
        assertEquals("abc", read(etag(activity)));
    }
}
