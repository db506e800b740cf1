/*
 * Reads and writes named settings through the app's content provider, using one shared instance.
 * init must run once with a Context before getInstance returns anything but null, and it also sets
 * up DBOpenHelper. getSetting looks up one row by name, and the typed helpers fall back to a
 * default when it finds nothing. updateSetting inserts or updates depending on whether the name is
 * already stored, and removeSetting deletes by name.
 */
package tv.renvalio.android.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

public class DataMgr {
    private static DataMgr instance = null;

    /**
     * Returns null until init has run.
     */
    public static DataMgr getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two racing first calls build only one instance; later calls keep the
     * first Context and ignore the one passed.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DataMgr(context);
        }
    }

    private final Context context;

    private DataMgr(Context context) {
        DBOpenHelper.init(context);
        this.context = context;
    }

    /**
     * Returns null when no row matches, when the context or resolver is missing, or when the query
     * throws; the exception is printed, not rethrown.
     */
    public Setting getSetting(String name) {
        try {
            if (context == null) return null;

            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) return null;

            Cursor cur = contentResolver.query(Setting.CONTENT_URI, null, Setting._NAME + "=?",
                    new String[]{name}, null);
            if (cur != null) {
                Setting setting = null;
                // Only the first matching row is turned into a Setting.
                if (cur.moveToFirst()) {
                    setting = Setting.fromCursor(cur);
                }
                cur.close();
                return setting;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public int getSettingIntValueWithDefault(String name, int defaultData) {
        Setting setting = getSetting(name);

        if (setting != null) {
            // The stored value must be an Integer or this cast throws; the default applies only
            // when getSetting returns null.
            return (Integer) setting.getValue();
        } else return defaultData;
    }

    public long getSettingLongValueWithDefault(String name, long defaultData) {
        Setting setting = getSetting(name);

        if (setting != null) {
            // Same rule as the int variant: the stored value must be a Long.
            return (Long) setting.getValue();
        } else return defaultData;
    }

    public void removeSetting(String key) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(Setting.CONTENT_URI, Setting._NAME + "=?", new String[]{key});
    }

    /**
     * Acts as an upsert keyed by name. The existence check selects only the name column, then
     * either inserts the full row or rewrites just the value.
     */
    public void updateSetting(Setting setting) {
        ContentResolver contentResolver = context.getContentResolver();

        // Query
        Cursor cur = contentResolver.query(Setting.CONTENT_URI, new String[]{Setting._NAME},
                Setting._NAME + "=?", new String[]{setting.getName()}, null);

        // Insert if not found
        if (cur.getCount() == 0) {
            contentResolver.insert(Setting.CONTENT_URI, setting.toContentValues());
        } else { // Update if found
            contentResolver.update(Setting.CONTENT_URI, setting.toUpdateContentValues(),
                    Setting._NAME + "=?", new String[]{setting.getName()});
        }

        // Close
        cur.close();
    }
}
