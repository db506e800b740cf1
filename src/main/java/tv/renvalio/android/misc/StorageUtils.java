/*
 * Checks and measures external storage, sizes directories, formats byte counts and derives file
 * names from urls.
 */
package tv.renvalio.android.misc;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

public final class StorageUtils {
    /**
     * Computed once, when the class loads, from the external storage directory at that moment.
     */
    public static final String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/moviekb";
    /**
     * 10 MiB: 10 x 1024 x 1024 = 10,485,760 bytes.
     */
    private static final long MIN_AVAILABLE_SIZE = 10 * 1024 * 1024;

    public static boolean checkAvailableStorage() {
        // Requires both mounted storage and at least MIN_AVAILABLE_SIZE free.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && getSDAvailableSize() >= MIN_AVAILABLE_SIZE;
    }

    /**
     * The last path segment of the url, without its query.
     */
    public static String getFileNameFromUrl(String url) {
        int end = url.indexOf('?');
        String path = end == -1 ? url : url.substring(0, end);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static long getSDTotalSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Multiplies the block count by the block size in long arithmetic.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getSDAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getDirSize(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a plain file or an unreadable directory; a file then counts
        // its own length and such a directory counts 0.
        if (files == null) return dir.isFile() ? dir.length() : 0;
        long size = 0;
        for (File file : files) {
            size += file.isDirectory() ? getDirSize(file) : file.length();
        }
        return size;
    }

    /**
     * The size in GB, MB or KB with one decimal; zeroText for 0.
     */
    public static String size(long bytes, String zeroText) {
        // Zero or negative gives zeroText. Example: 1536 bytes gives 1.5KB, and 1,610,612,736
        // bytes gives 1.5GB.
        if (bytes <= 0) return zeroText;
        if (bytes >= 1024L * 1024 * 1024) return String.format("%.1fGB", bytes / (1024.0 * 1024 * 1024));
        if (bytes >= 1024L * 1024) return String.format("%.1fMB", bytes / (1024.0 * 1024));
        return String.format("%.1fKB", bytes / 1024.0);
    }

    public static void mkdir(String path) throws IOException {
        File dir = new File(path);
        // An existing directory passes, and mkdirs also makes any missing parents.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make folder " + path);
        }
    }

    private StorageUtils() {
    }
}
