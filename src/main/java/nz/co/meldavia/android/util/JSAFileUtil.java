package nz.co.meldavia.android.util;

import java.io.File;
import java.io.IOException;

public final class JSAFileUtil {

    private JSAFileUtil() {
    }

    /**
     * Deletes the file, or the directory with all it holds.
     *
     * @throws IOException when something could not be deleted.
     */
    public static void deleteFileOrDirectory(File file) throws IOException {
        // Null for a plain file or an unreadable directory; then only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDirectory(child);
            }
        }
        // A file already gone counts as deleted.
        if (!file.delete() && file.exists()) {
            throw new IOException("Unable to delete " + file);
        }
    }
}
