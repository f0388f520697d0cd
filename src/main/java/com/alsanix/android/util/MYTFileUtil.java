package com.alsanix.android.util;

import android.content.Context;
import android.util.Log;

import com.alsanix.android.core.MYTApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Storage folders of the tours, unzipping, asset copies and the file name filters of a tour
 * package.
 */
public final class MYTFileUtil {

    private static final String LOG_TAG = "MYTFileUtil";

    private MYTFileUtil() {}

    /**
     * Keeps the tour images out of the gallery.
     */
    public static void createNoMediaFile() {
        try {
            // createNewFile returns false when the file already exists, so repeated calls leave it
            // as it is.
            new File(getTourStorageFolderLegacy(), ".nomedia").createNewFile();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Unable to create .nomedia file", e);
        }
    }

    /**
     * The folder that holds every tour folder and the downloaded zips (older versions left their
     * zips here too), on external storage when there is one.
     */
    public static File getTourStorageFolderLegacy() throws IOException {
        Context context = MYTApplication.getContext();
        File root = context.getExternalFilesDir(null);
        // Uses internal storage when getExternalFilesDir returns null, that is, when external
        // storage is unavailable.
        File folder = new File(root != null ? root : context.getFilesDir(), "tours");
        // isDirectory comes first because mkdirs returns false for a folder that already exists.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Unable to create " + folder);
        }
        return folder;
    }

    /**
     * The folder a tour package is unzipped into; it need not exist.
     */
    public static File getTourStorageFolder(int versionGroupId) throws IOException {
        // For example, version group 42 gives "<tours folder>/42".
        return new File(getTourStorageFolderLegacy(), String.valueOf(versionGroupId));
    }

    public static void unzip(String zipPath, File destination) throws IOException {
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            // The canonical path resolves ".." and links. The trailing separator stops a sibling
            // such as "42x" from passing the prefix check for "42".
            String destinationPath = destination.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(destination, entry.getName());
                // An entry such as "../x" is rejected before anything of it is written.
                if (!file.getCanonicalPath().startsWith(destinationPath)) {
                    throw new IOException("Zip entry outside the destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parents are made for every file, since a zip need not list its folders, or
                    // list them before their contents.
                    file.getParentFile().mkdirs();
                    // An existing file at that path is overwritten.
                    copy(zipFile.getInputStream(entry), new FileOutputStream(file));
                }
            }
        } finally {
            zipFile.close();
        }
    }

    public static long getFileSizeInMB(long bytes) {
        // Integer division rounds down: 1,572,864 bytes (1.5 MB) gives 1, and anything under
        // 1,048,576 gives 0.
        return bytes / 1024 / 1024;
    }

    /**
     * Copies the asset into the files directory under its own name, overwriting any earlier copy.
     */
    public static boolean copyFileFromAssets(Context context, String fileName) {
        try {
            // The asset name is also the file name, so a name with folders needs those folders
            // under getFilesDir.
            copy(context.getAssets().open(fileName), new FileOutputStream(new File(context.getFilesDir(), fileName)));
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to copy asset " + fileName, e);
            MYTRaygunUtil.sendException(e);
            return false;
        }
    }

    /**
     * Copies and closes both streams.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Accepts the XML files of a tour package whose names start with the given prefix.
     */
    private static class XmlFilenameFilter implements FilenameFilter {
        private final String mPrefix;

        XmlFilenameFilter(String prefix) {
            mPrefix = prefix;
        }

        @Override
        public boolean accept(File dir, String filename) {
            // Case-sensitive. "tour_1.xml" matches the "tour" prefix; "Tour.xml" and "tour.XML" do
            // not.
            return filename.startsWith(mPrefix) && filename.endsWith(".xml");
        }
    }

    public static class TourFilenameFilter extends XmlFilenameFilter {
        public TourFilenameFilter() { super("tour"); }
    }

    public static class PolylineFilenameFilter extends XmlFilenameFilter {
        public PolylineFilenameFilter() { super("polyline"); }
    }

    public static class PointFilenameFilter extends XmlFilenameFilter {
        public PointFilenameFilter() { super("point"); }
    }

    public static class AttachmentFilenameFilter extends XmlFilenameFilter {
        public AttachmentFilenameFilter() { super("attachment"); }
    }
}
