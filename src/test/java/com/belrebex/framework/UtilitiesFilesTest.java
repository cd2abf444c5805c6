/*
 * Exercises the file helpers on real temporary directories. It covers zipping listed paths with an
 * optional digest in the zip comment, unzipping with modification times restored and entries kept
 * inside the target, finding the newest modification time under a directory, and deleting a tree.
 * Files are written with fixed modification times so time-based results can be compared exactly.
 */
package com.belrebex.framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesFilesTest {
    /**
     * Creates any missing parent directories, then writes the text and sets the modification time.
     * The set is asserted because later checks compare those times exactly.
     */
    private static File file(File dir, String name, String text, long modified) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /**
     * Each entry in /proc/self/fd is one open descriptor of this process, so the count shows
     * whether a call leaves streams open.
     */
    private static long openFiles() throws Exception {
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.count();
        }
    }

    @Test
    public void zipCommentHoldsTheDigestThenTheCommentAndUnzipRestoresTheFiles() throws Exception {
        File source = Files.createTempDirectory("source").toFile();
        file(source, "a.sav", "one", 1_000_000L);
        file(source, "sub/b.sav", "two", 2_000_000L);
        File zip = new File(Files.createTempDirectory("zip").toFile(), "saves.zip");
        // missing.sav does not exist; zipping still succeeds and simply leaves it out.
        String[] paths = {"a.sav", "sub/b.sav", "missing.sav"};

        assertTrue(Utilities.Files.zipFiles(zip, paths, source, "note", MessageDigest.getInstance("MD5")));
        // The expected digest covers the listed files' contents joined in path order ("one" then
        // "two"), written as 32 zero-padded hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("onetwo".getBytes())));
        // With a digest, the comment is the digest, three newlines, then the caller's comment.
        assertEquals(md5 + "\n\n\nnote", Utilities.Files.readZipComment(zip));
        long open = openFiles();
        assertTrue(Utilities.Files.zipFiles(zip, paths, source, "note", null));
        // An unchanged descriptor count shows that zipping closes every file it opened.
        assertEquals(open, openFiles());
        assertEquals("note", Utilities.Files.readZipComment(zip));
        // An empty path list produces no zip and returns false.
        assertFalse(Utilities.Files.zipFiles(zip, new String[0], source, "note", null));

        File target = Files.createTempDirectory("target").toFile();
        assertTrue(Utilities.Files.unzip(new FileInputStream(zip), target));
        assertEquals("two", new String(Files.readAllBytes(new File(target, "sub/b.sav").toPath())));
        // Unzipping restores each entry's modification time, not the time of extraction.
        assertEquals(2_000_000L, new File(target, "sub/b.sav").lastModified());
        assertArrayEquals(new String[]{"a.sav", "sub"}, Arrays.stream(target.list()).sorted().toArray());

        // A file that is not a zip yields an empty comment rather than an error.
        assertEquals("", Utilities.Files.readZipComment(new File(target, "a.sav")));
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheTarget() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile();
        File zip = new File(dir, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name climbs out of the target with "..". unzip must reject it and write
            // nothing beside the target.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write(1);
        }
        File target = new File(dir, "target");
        target.mkdirs();

        assertFalse(Utilities.Files.unzip(new FileInputStream(zip), target));
        assertFalse(new File(dir, "evil.txt").exists());
    }

    @Test
    public void lastModifiedIsTheNewestFileBelowAndDeleteRecursivelyRemovesTheTree() throws Exception {
        File dir = Files.createTempDirectory("tree").toFile();
        file(dir, "a.sav", "a", 1_000_000L);
        file(dir, "sub/deep/b.sav", "b", 3_000_000L);
        File empty = new File(dir, "empty");
        empty.mkdirs();
        assertTrue(empty.setLastModified(2_000_000L));

        // The newest time anywhere below wins: 3,000,000 from sub/deep/b.sav beats a.sav and the
        // empty directory.
        assertEquals(3_000_000L, Utilities.Files.lastModifiedRecursive(dir));
        // An empty directory reports its own modification time.
        assertEquals(2_000_000L, Utilities.Files.lastModifiedRecursive(empty));
        // A plain file, as opposed to a directory, gives 0.
        assertEquals(0L, Utilities.Files.lastModifiedRecursive(new File(dir, "a.sav")));

        Utilities.Files.deleteRecursively(dir);
        assertFalse(dir.exists());
    }
}
