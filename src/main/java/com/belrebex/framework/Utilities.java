/*
 * Static helpers that share no state except a global counter. An input filter cleans typed text:
 * it replaces emoji, symbols and scripts of languages outside an allowed list with underscores,
 * and can force upper case. File helpers cover rotating temp files, extracting archives with a
 * check that paths stay inside the target, reading and writing text, recursive delete and
 * recursive timestamps. zipFiles can place a hex checksum of all packed files in the archive
 * comment, which readZipComment reads back. VariantData is a tagged value whose type field decides
 * which field its getters, equality and text form use.
 */
package com.belrebex.framework;

import android.os.LocaleList;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.activity.callbacks.FileComparator;

import com.google.android.gms.common.annotation.KeepName;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.Character.UnicodeBlock;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@KeepName
public final class Utilities {

    /**
     * Returns null when nothing changed and a replacement sequence otherwise. Each input char
     * yields exactly one output char, so the result is always end - start long.
     */
    public static class LocaleInputFilter implements InputFilter {

        /**
         * Language codes taken from the LocaleList; null means no script check is done.
         */
        public final List<String> languages;
        /**
         * Set when the input type requests all caps.
         */
        public final boolean upperCase;

        public LocaleInputFilter(int inputType) {
            upperCase = (inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0;
            languages = null;
        }

        public LocaleInputFilter(int inputType, LocaleList languageList) {
            upperCase = (inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0;
            // A null or empty list leaves languages null, which turns the script check off instead
            // of rejecting every script.
            if (languageList != null && !languageList.isEmpty()) {
                languages = new ArrayList<>(languageList.size());
                for (int i = 0; i < languageList.size(); ++i) {
                    languages.add(languageList.get(i).getLanguage());
                }
            } else {
                languages = null;
            }
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Sized to the source range because no char is dropped or expanded.
            StringBuilder result = new StringBuilder(end - start);
            boolean modified = false;
            for (int i = start; i < end; ++i) {
                char c = source.charAt(i);
                int t = Character.getType(c);
                // Each half of a surrogate pair is handled on its own, so "a😀" becomes "a__".
                if (t == Character.SURROGATE || t == Character.OTHER_SYMBOL) {
                    // Reject emojis etc.
                    result.append('_');
                    modified = true;
                    continue;
                }
                if (languages != null) {
                    String language = null;
                    // Only Hangul, kana, CJK and Cyrillic blocks map to a language; chars from
                    // other blocks always pass this check.
                    final UnicodeBlock block = UnicodeBlock.of(c);
                    if (block != null) {
                        String blockName = block.toString();
                        if (blockName.startsWith("HANGUL")) {
                            language = Locale.KOREAN.getLanguage();
                        } else if (block == UnicodeBlock.HIRAGANA || block == UnicodeBlock.KATAKANA || block == UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS) {
                            language = Locale.JAPANESE.getLanguage();
                        } else if (blockName.startsWith("CJK_")) {
                            language = Locale.CHINESE.getLanguage();
                        } else if (blockName.startsWith("CYRILLIC")) {
                            language = "ru";
                        }
                    }
                    // A mapped script is replaced unless its code is in the list, e.g. a Cyrillic
                    // letter with a list of only "en" becomes '_'.
                    if (language != null && !languages.contains(language)) {
                        result.append('_');
                        modified = true;
                        continue;
                    }
                }
                if (upperCase) {
                    c = Character.toUpperCase(c);
                    // Marked modified even when the char was already upper case, so the filter
                    // always returns a new sequence in caps mode.
                    modified = true;
                }
                result.append(c);
            }

            // Spans can be copied at offset 0 because the result lines up char for char with
            // source[start, end).
            if (modified && source instanceof Spanned) {
                SpannableString resultSpan = new SpannableString(result);
                TextUtils.copySpansFrom((Spanned) source, start, end, null, resultSpan, 0);
                return resultSpan;
            } else {
                // Returning null keeps the source text unchanged.
                return modified ? result : null;
            }
        }
    }

    public static final class Files {
        /**
         * Deletes older matching files so that, after the new file is made, at most maxNumFiles of
         * them remain. A maxNumFiles of zero or less skips cleanup entirely.
         */
        public static File createRotatedTempFile(String prefix, String suffix, File tempDir, int maxNumFiles) throws IOException {
            if (maxNumFiles > 0) {
                // list() returns null when tempDir is not a readable directory; cleanup is then
                // skipped and createTempFile reports any error.
                final String[] fileList = tempDir.list();
                if (fileList != null) {
                    final ArrayList<File> sortedFiles = new ArrayList<>(fileList.length);
                    for (final String fileName : fileList) {
                        // Only names with both the prefix and the suffix count, matching the names
                        // createTempFile produces.
                        if (fileName.startsWith(prefix) && fileName.endsWith(suffix)) {
                            sortedFiles.add(new File(tempDir, fileName));
                        }
                    }
                    Collections.sort(sortedFiles, FileComparator.INSTANCE);
                    // NB: will create a new file, so remove an additional file to make a
                    // space for the new one.
                    for (int i = 0, numFilesToDelete = sortedFiles.size() - maxNumFiles + 1; i < numFilesToDelete; ++i) {
                        final File deleteFile = sortedFiles.get(i);
                        deleteFile.delete();
                    }
                }
            }
            return File.createTempFile(prefix, suffix, tempDir);
        }

        /**
         * Returns true only if every entry was written. Any IOException, including the containment
         * ZipException, stops extraction and returns false, and files already written stay on
         * disk.
         */
        public static boolean unzip(InputStream inputStream, File targetDirectory) {
            boolean unzipSuccessful = false;
            try {
                final BufferedInputStream bis = new BufferedInputStream(inputStream);
                final ZipInputStream input = new ZipInputStream(bis);
                try {
                    final byte[] buffer = new byte[1024];
                    for (ZipEntry zipEntry = input.getNextEntry(); zipEntry != null; zipEntry = input.getNextEntry()) {
                        final File targetFile = new File(targetDirectory, zipEntry.getName());
                        // Runs before anything is created, so an entry name such as "../x" is
                        // rejected without touching the disk.
                        if (!isWithinDirectory(targetDirectory, targetFile)) {
                            throw new ZipException("Entry is outside of the target directory: " + zipEntry.getName());
                        }
                        if (zipEntry.isDirectory()) {
                            targetFile.mkdirs();
                        } else {
                            // Ensure there exists a directory at file location.
                            final File targetParent = targetFile.getParentFile();
                            if (targetParent != null && !targetParent.exists()) {
                                targetParent.mkdirs();
                            }
                            // An existing file at the target is deleted first, so a new file is
                            // created for each entry.
                            if (targetFile.exists()) {
                                targetFile.delete();
                            }
                            // Each entry's stream is closed before moving to the next entry, also
                            // when a write throws and the outer catch ends the unzip.
                            try (FileOutputStream output = new FileOutputStream(targetFile)) {
                                // A read of 0 or -1 ends the loop; -1 marks the end of the current
                                // entry.
                                for (int len = input.read(buffer); len > 0; len = input.read(buffer)) {
                                    output.write(buffer, 0, len);
                                }
                            }
                            input.closeEntry();
                            // Keep the last modified time of unzipped files matching the
                            // time of the files from the source zip archive.
                            targetFile.setLastModified(zipEntry.getTime());
                        }
                    }
                    unzipSuccessful = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the zip stream closes bis as well; the extra close is harmless. A
                    // failing close is caught by the outer handler.
                    input.close();
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return unzipSuccessful;
        }

        /**
         * Compares canonical paths, so "..", "." and symlinks are resolved first. The separator is
         * appended so that base "/data/out" does not accept "/data/outside/x". The directory
         * itself counts as inside.
         */
        private static boolean isWithinDirectory(File directory, File file) throws IOException {
            final String basePath = directory.getCanonicalPath();
            final String filePath = file.getCanonicalPath();
            final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(basePrefix);
        }

        /**
         * Encodes with the platform default charset and replaces any existing content; returns
         * false on any IOException.
         */
        public static boolean writeText(File path, String content) {
            boolean success = false;
            try {
                try (FileOutputStream output = new FileOutputStream(path)) {
                    output.write(content.getBytes());
                }
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return success;
        }

        /**
         * Returns null on IOException. The buffer is sized from the file length, and only the
         * bytes returned by a single read are decoded with the default charset. An empty file
         * gives "".
         */
        public static String readText(File path) {
            String result = null;
            try {
                try (FileInputStream inputStream = new FileInputStream(path)) {
                    byte[] data = new byte[(int) path.length()];
                    int bytesRead = inputStream.read(data);
                    // read returns -1 for an empty file, so the count is clamped to 0 to keep the
                    // String constructor in range.
                    result = new String(data, 0, Math.max(bytesRead, 0));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Deletes children depth first, because File.delete only removes empty directories. Delete
         * failures are ignored, so the method gives no sign of what remains.
         */
        public static void deleteRecursively(File path) {
            if (path.isDirectory()) {
                final String children[] = path.list();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        File child = new File(path, children[i]);
                        if (child.isDirectory()) {
                            deleteRecursively(child);
                        } else {
                            child.delete();
                        }
                    }
                }
            }
            path.delete();
        }

        /**
         * Returns the newest modification time among files below a directory. A directory's own
         * time is used only when it is empty. A plain file or an unlistable directory gives 0.
         */
        public static long lastModifiedRecursive(File file) {
            long latestModifiedTime = 0L;
            if (file.isDirectory()) {
                final File[] files = file.listFiles();
                if (files != null) {
                    if (files.length == 0) {
                        latestModifiedTime = file.lastModified();
                    } else {
                        for (File childFile : files) {
                            // Subdirectories add only their contents' times, so a non-empty
                            // subdirectory's own timestamp is never compared.
                            long modifiedTime = childFile.isDirectory() ? lastModifiedRecursive(childFile) : childFile.lastModified();
                            if (modifiedTime > latestModifiedTime) {
                                latestModifiedTime = modifiedTime;
                            }
                        }
                    }
                }
            }
            return latestModifiedTime;
        }

        public static long toKilobytes(long bytes) {
            // Rounds up, so 1 byte gives 1, 1024 gives 1, 1025 gives 2 and 0 gives 0.
            return (long)Math.ceil(bytes / 1024.0);
        }

        @Keep
        public static boolean zipFiles(final File targetFile, final String[] sourcePaths, final File sourcePathPrefix, final String comment, final MessageDigest digest) {
            if (sourcePaths.length > 0) {
                boolean success = false;
                try {
                    final FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                    final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    final ZipOutputStream outputStream = new ZipOutputStream(bufferedOutputStream);
                    try {
                        final byte[] buffer = new byte[1024];
                        for (final String sourcePath : sourcePaths) {
                            File file;
                            String filename;
                            // With a prefix, the entry keeps the relative path as given, so
                            // folders are kept. Without one, only the base name is used, so two
                            // paths with the same name collide.
                            if (sourcePathPrefix != null) {
                                file = new File(sourcePathPrefix, sourcePath);
                                filename = sourcePath;
                            } else {
                                file = new File(sourcePath);
                                filename = file.getName();
                            }
                            // Unreadable files are skipped without error and are left out of the
                            // digest.
                            if (!file.canRead()) {
                                continue;
                            }
                            try {
                                ZipEntry zipEntry = new ZipEntry(filename);
                                zipEntry.setTime(file.lastModified());
                                outputStream.putNextEntry(zipEntry);
                                // One digest is shared by all files, so the checksum covers the
                                // concatenated contents in sourcePaths order.
                                InputStream inputStream = new FileInputStream(file);
                                if (digest != null) {
                                    inputStream = new DigestInputStream(inputStream, digest);
                                }
                                for (int len = inputStream.read(buffer); len > 0; len = inputStream.read(buffer)) {
                                    outputStream.write(buffer, 0, len);
                                }
                                inputStream.close();
                                outputStream.closeEntry();
                            } catch (ZipException e) {
                                // A duplicate or bad entry fails the whole archive.
                                throw e;
                            }
                        }
                        // Reached only if no IOException occurred, but the finally block still
                        // writes the comment and closes the streams on failure.
                        success = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (digest != null) {
                            // Write the digest of all the included files to the zip archive comment field.
                            final byte[] rawChecksum = digest.digest();
                            final StringBuilder checksumBuilder = new StringBuilder(rawChecksum.length * 2);
                            for (final byte b : rawChecksum) {
                                // Each byte gives exactly two hex digits, negative bytes included,
                                // so a 32-byte digest yields 64 characters.
                                checksumBuilder.append(String.format("%02x", b));
                            }
                            String zipComment = checksumBuilder.toString().toLowerCase();
                            if (comment != null && !comment.isEmpty()) {
                                // Three newlines separate the checksum from the caller's comment.
                                zipComment += "\n\n\n" + comment;
                            }
                            outputStream.setComment(zipComment);
                        } else if (comment != null && !comment.isEmpty()) {
                            outputStream.setComment(comment);
                        }
                        outputStream.close();
                        bufferedOutputStream.close();
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return success;
            }
            return false;
        }

        /**
         * Returns "" when the archive cannot be opened. ZipFile.getComment returns null when the
         * archive has no comment.
         */
        public static String readZipComment(final File targetFile) {
            String comment = "";
            try (ZipFile zipFile = new ZipFile(targetFile)) {
                comment = zipFile.getComment();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return comment;
        }
    }

    @Keep
    public static class VariantData {
        public static final int TYPE_INTEGER = 0;
        public static final int TYPE_FLOAT = 1;
        public static final int TYPE_STRING = 2;
        public static final int TYPE_BINARY = 3;

        /**
         * Any other unlisted type value still passes isValid but matches no case in the getters or
         * equals.
         */
        public static final int TYPE_UNKNOWN = -1;

        @KeepName
        public int mType;
        @KeepName
        public int mInt;
        @KeepName
        public double mFloat;
        @KeepName
        public String mString;
        @Keep
        @KeepName
        public byte[] mBinary;

        public VariantData(final int type) {
            this.mType = type;
        }

        public boolean isValid() {
            return this.mType != TYPE_UNKNOWN;
        }

        public int getInteger() {
            int result = 0;
            switch (mType) {
                case TYPE_INTEGER: result = mInt; break;
                // Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives
                // -2.
                case TYPE_FLOAT: result = (int)java.lang.Math.round(mFloat); break;
                default: ;
            }
            return result;
        }

        public double getFloat() {
            double result = 0.0;
            switch (mType) {
                case TYPE_INTEGER: result = mInt; break;
                case TYPE_FLOAT: result = mFloat; break;
                // Parsed as a double; throws NumberFormatException on non-numeric text.
                case TYPE_STRING: result = Double.parseDouble(mString); break;
                default: ;
            }
            return result;
        }

        /**
         * Only numeric types convert; string and binary values always give false.
         */
        public boolean getBoolean() {
            boolean result = false;
            switch (mType) {
                case TYPE_INTEGER: result = mInt != 0; break;
                case TYPE_FLOAT: result = mFloat != 0.0; break;
                default: ;
            }
            return result;
        }

        /**
         * Returns null for every type except string; numbers are not turned into text here.
         */
        public String getString() {
            String result = null;
            if (mType == TYPE_STRING) {
                result = mString;
            }
            return result;
        }

        /**
         * Returns the held array itself, so changes by the caller show in this object.
         */
        public byte[] getBinary() {
            byte[] result = null;
            if (mType == TYPE_BINARY) {
                result = mBinary;
            }
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            boolean result = false;
            switch (this.mType) {
                case TYPE_INTEGER:
                    if (obj instanceof Boolean) {
                        // An integer value matches Boolean true when nonzero and false when zero.
                        result = (Boolean)obj == (mInt != 0);
                    } else if (obj instanceof Number) {
                        // intValue truncates, so a Double of 3.7 equals an integer value of 3.
                        result = ((Number)obj).intValue() == this.mInt;
                    } else {
                        // Reached only for objects that are neither Boolean nor Number, which
                        // are not equal.
                        result = obj.equals(mInt);
                    }
                    break;
                case TYPE_FLOAT:
                    if (obj instanceof Number) {
                        // Compared at double precision, so a Double equal to mFloat matches.
                        result = ((Number)obj).doubleValue() == mFloat;
                    } else {
                        result = obj.equals(mFloat);
                    }
                    break;
                case TYPE_STRING:
                    // Any object matches when its text form equals the string, e.g. Integer 5
                    // equals string value "5".
                    result = obj.toString().equals(mString);
                    break;
                case TYPE_UNKNOWN:
                    // An unknown value equals the texts "0", "", or "false", so it compares like a
                    // false or empty value.
                    result = obj.toString().equals("0") || obj.toString().equals("") || obj.toString().equals("false");
                    break;
                case TYPE_BINARY:
                    // Matches the text form of Arrays.toString, e.g. bytes 1 and 2 match the
                    // string "[1, 2]".
                    result = obj.toString().equals(Arrays.toString(mBinary));
                    break;
                default: ;
            }
            return result;
        }

        public String toString() {
            String result = "";
            switch (mType) {
                // The suffix marks the type, so integer 5 prints "5 (I)" and float 5.0 prints "5.0
                // (F)".
                case TYPE_INTEGER: result = mInt + " (I)"; break;
                case TYPE_FLOAT: result = mFloat + " (F)"; break;
                case TYPE_STRING: result = mString; break;
                case TYPE_UNKNOWN: result = "<invalid>"; break;
                case TYPE_BINARY: result = "<binary>"; break;
                default: result = "<unknown>"; break;
            }
            return result;
        }
    }

    // Increments and returns a value on each call. Useful for generating unique integer values.
    public static int counter;
    /**
     * Starts from 0, so the first call returns 1. The increment is not atomic, so callers on
     * several threads can get repeats.
     */
    public static int incrementCounter() {
        return ++counter;
    }

    /**
     * Places a hidden sidecar next to the file: "/a/b.txt" maps to "/a/.b.txt.etag". A file with
     * no parent gives a path relative to the working directory.
     */
    public static File getEtagFile(File file) {
        return new File(file.getParentFile(), "." + file.getName() + ".etag");
    }

    /**
     * Accepts an optional leading minus and one or more digits only, so "-12" matches while "+3",
     * "1.0" and "" do not.
     */
    public static final Pattern INTEGER_PATTERN = Pattern.compile("^-?[0-9]+$");
}
