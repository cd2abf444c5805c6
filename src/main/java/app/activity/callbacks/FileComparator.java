/*
 * Shared, stateless comparator for sorting files by modification time.
 */
package app.activity.callbacks;

import java.io.File;
import java.util.Comparator;

// Orders files oldest first by last modified time.
public final class FileComparator implements Comparator<File> {
    public static final FileComparator INSTANCE = new FileComparator();

    @Override
    public final int compare(File first, File second) {
        // Long.compare cannot overflow the way a subtraction could; a missing file reports 0 and
        // so sorts first.
        return Long.compare(first.lastModified(), second.lastModified());
    }
}
