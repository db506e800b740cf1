/*
 * A ContentProvider over the settings table. Every operation checks that the uri names that table,
 * then passes selection, values and sort order straight to the database of the shared
 * DBOpenHelper.
 */
package tv.renvalio.android.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves Setting.CONTENT_URI (authority tv.renvalio.android.peach.moviekb.data) from the settings
 * table; selections come from DataMgr as "name=?" with their arguments.
 */
public class DataProvider extends ContentProvider {
    private DBOpenHelper helper;

    @Override
    public boolean onCreate() {
        // No database is opened here; the first query or write opens it.
        helper = DBOpenHelper.getInstance(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // Only a uri whose last segment is the table name is accepted. Any other uri throws before
        // the database is touched.
        if (!Setting.TABLE_NAME.equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return Setting.TABLE_NAME;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.moviekb." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null uri. Otherwise the row
        // id is appended, e.g. the uri plus /7 for row 7.
        return id == -1 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; update below returns the number of rows changed.
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }
}
