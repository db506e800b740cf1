/*
 * Opens the single app-wide SQLite database that holds the settings table. init and getInstance
 * create the helper once and share it. SQLiteOpenHelper calls onCreate on a new database and
 * onUpgrade when DATABASE_VERSION rises.
 */
package tv.renvalio.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * The settings database: table Setting.TABLE_NAME built from Setting.COLUMNS, COLUMNS_TYPE and
 * INDEX_COLUMNS.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "moviekb.db";
    private static final int DATABASE_VERSION = 1;
    private static DBOpenHelper instance = null;

    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context outlives any activity, so the shared helper keeps no
            // activity alive.
            instance = new DBOpenHelper(context.getApplicationContext());
        }
    }

    public static synchronized DBOpenHelper getInstance(Context context) {
        init(context);
        return instance;
    }

    private DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + Setting.TABLE_NAME + " (");
        for (int i = 0; i < Setting.COLUMNS.length; i++) {
            // COLUMNS and COLUMNS_TYPE are read at the same index, so they must have the same
            // length and order, e.g. CREATE TABLE T (a TEXT, b INTEGER).
            sql.append(i == 0 ? "" : ", ").append(Setting.COLUMNS[i]).append(' ').append(Setting.COLUMNS_TYPE[i]);
        }
        db.execSQL(sql.append(')').toString());
        for (String[] columns : Setting.INDEX_COLUMNS) {
            // Each index is named after the table and its columns: an index on a and b of table T
            // becomes T_a_b.
            db.execSQL("CREATE INDEX " + Setting.TABLE_NAME + "_" + TextUtils.join("_", columns)
                    + " ON " + Setting.TABLE_NAME + " (" + TextUtils.join(", ", columns) + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every stored setting, including the registered
        // device, is lost.
        db.execSQL("DROP TABLE IF EXISTS " + Setting.TABLE_NAME);
        onCreate(db);
    }
}
