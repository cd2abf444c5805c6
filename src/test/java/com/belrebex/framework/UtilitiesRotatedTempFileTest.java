/*
 * Checks that creating a rotated temp file deletes the oldest files matching the prefix and
 * suffix, so that no more than the maximum remain once the new file is counted.
 */
package com.belrebex.framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesRotatedTempFileTest {
    private static File file(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[]{1});
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Test
    public void oldestMatchingFilesGoSoAtMostMaxRemainWithTheNewOne() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        file(dir, "log_a.txt", 3_000_000L);
        file(dir, "log_b.txt", 1_000_000L);
        file(dir, "log_c.txt", 2_000_000L);
        file(dir, "other.txt", 500_000L);

        // With a maximum of 2, the matching files sorted oldest first are log_b, log_c and log_a.
        // Only log_a is kept beside the new file, while other.txt stays even though it is oldest,
        // because it does not match.
        File created = Utilities.Files.createRotatedTempFile("log_", ".txt", dir, 2);

        assertEquals(new HashSet<>(Arrays.asList("log_a.txt", created.getName(), "other.txt")), new HashSet<>(Arrays.asList(dir.list())));
    }

    @Test
    public void noMaximumDeletesNothing() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        file(dir, "log_a.txt", 1_000_000L);

        // A maximum of 0 means no limit, so the old log remains beside the new file.
        Utilities.Files.createRotatedTempFile("log_", ".txt", dir, 0);

        assertEquals(2, dir.list().length);
    }
}
