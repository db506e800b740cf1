/*
 * Resolves picked uris to file paths and decodes large images at a reduced size.
 */
package tv.renvalio.android.misc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public final class FileUtils {
    private static final int MAX_DECODED_SIDE = 1024;

    /**
     * The file behind a picked uri: a file uri's own path, or the media store's data column.
     */
    public static String getPath(Uri uri, Context context) {
        // A file uri needs no lookup. For other uris, a null cursor or an empty result falls back
        // to the uri's own path.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) return uri.getPath();
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            // Closed in finally, so the cursor is released on every return.
            cursor.close();
        }
    }

    /**
     * The image scaled down by a power of two until no side is above 1024 pixels; null when the
     * file is no image.
     */
    public static Bitmap decodeFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: 3000 x 2000 gives 3000, 1500 and 750 at sample sizes 1, 2 and 4, so it decodes
        // at 750 x 500. A non-image leaves the bounds at -1, so the loop never runs and the decode
        // returns null.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODED_SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private FileUtils() {
    }
}
