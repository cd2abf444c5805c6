/*
 * Robolectric tests for AppFileProvider's two entry points: mapping a cache-folder type number to
 * a folder under the cache directory, and turning a file into a content URI only when it sits
 * inside one of the provider's roots. Each test starts from a reset StartRun and an activity
 * started without game data or account.
 */
package app.activity.callbacks;

import android.net.Uri;

import com.belrebex.framework.FeralGameActivity;

import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppFileProviderTest {
    private FeralGameActivity activity;

    @Before
    public void setUp() throws Exception {
        StartRun.reset();
        activity = StartRun.start(null, null);
    }

    @Test
    public void fileInACacheFolderIsSharedThroughTheManifestsProvider() throws Exception {
        // Type 1 is the shared_contents folder, as the folder test below pins down.
        File file = new File(AppFileProvider.getCacheSubdirectory(activity, 1), "save copy.txt");
        Files.write(file.toPath(), "shared".getBytes(StandardCharsets.UTF_8));

        Uri uri = AppFileProvider.getUri(activity, file);

        // The path segment is the folder's name and the space in the file name is percent-encoded
        // as %20.
        assertEquals("content://com.belrebex.gridas.FileProvider/shared_contents/save%20copy.txt", uri.toString());
        try (InputStream shared = activity.getContentResolver().openInputStream(uri)) {
            assertEquals("shared", new String(shared.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void cacheFolderTypesZeroToTwoAreMadeAndOthersAreNone() {
        String[] names = {"email_attachments", "shared_contents", "internal_sync"};
        for (int type = 0; type < names.length; type++) {
            File folder = AppFileProvider.getCacheSubdirectory(activity, type);
            assertEquals(new File(activity.getCacheDir(), names[type]), folder);
            assertTrue(folder.isDirectory());
        }
        // Types outside 0 to 2 give null rather than throwing, on both the high and the negative
        // side.
        assertNull(AppFileProvider.getCacheSubdirectory(activity, 3));
        assertNull(AppFileProvider.getCacheSubdirectory(activity, -1));
    }

    @Test
    public void fileOutsideTheProvidersRootsIsRefused() {
        // The path begins in shared_contents but ".." climbs back into the cache directory itself,
        // which is not a shared root.
        assertNull(AppFileProvider.getUri(activity, new File(AppFileProvider.getCacheSubdirectory(activity, 1), "../loose.txt")));
        // A folder with the right name under the files directory is still refused, since only the
        // cache subfolder counts as the root.
        assertNull(AppFileProvider.getUri(activity, new File(activity.getFilesDir(), "shared_contents/a.txt")));
    }
}
