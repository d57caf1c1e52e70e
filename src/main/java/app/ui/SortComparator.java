/*
 * Orders File objects by modification time: mode 0 puts the oldest first, mode 1 the newest first,
 * and any other mode reports every pair as equal.
 */
package app.ui;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object first, Object second) {
        int result = 1;
        int difference = 0;
        switch (this.mode) {
            case 0: {
                File file = (File) first;
                File otherFile = (File) second;
                // File.lastModified returns 0 for a missing file, so such entries sort first here.
                return Long.compare(file.lastModified(), otherFile.lastModified());
            }
            case 1: {
                File file = (File) first;
                File otherFile = (File) second;
                return Long.compare(otherFile.lastModified(), file.lastModified());
            }
        }
        return difference;
    }
}
