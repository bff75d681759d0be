/*
 * SQLite helper for app.db, which holds the single persistent_cache table named by the AppContract
 * cache columns.
 */
package by.valbero.tasks.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class AppDatabase extends SQLiteOpenHelper {

    private static final String TAG = "AppDatabase";

    public static final String DATABASE_NAME = "app.db";

    /**
     * Raising this number makes onUpgrade drop and rebuild the cache table.
     */
    private static final int DATABASE_VERSION = 1;

    static class Tables {
        static final String PERSISTENT_CACHE = "persistent_cache";
    }

    /**
     * Deletes the whole database file by name, so the next open of a helper runs onCreate again.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(AppDatabase.DATABASE_NAME);
    }

    /**
     * Package-private, so only classes in this package can open the helper.
     */
    AppDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // CACHE_KEY is UNIQUE with ON CONFLICT REPLACE, so inserting an existing key deletes the
        // old row and adds a new one with a fresh _id. IF NOT EXISTS keeps the statement harmless
        // when it is reached again.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.PERSISTENT_CACHE
                + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + AppContract.PersistentCacheColumns.CACHE_KEY + " TEXT NOT NULL,"
                + AppContract.PersistentCacheColumns.ETAG + " TEXT NOT NULL,"
                + AppContract.PersistentCacheColumns.CONTENT
                + " TEXT NOT NULL," + "UNIQUE ("
                + AppContract.PersistentCacheColumns.CACHE_KEY
                + ") ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        // Any version increase drops the cache table and recreates it empty, discarding every
        // cached response.
        if (newVersion > oldVersion) {
            Log.w(TAG, "Unknown version " + oldVersion
                    + ". Creating new database.");

            Log.w(TAG, "Destroying old data during upgrade");

            db.execSQL("DROP TABLE IF EXISTS " + Tables.PERSISTENT_CACHE);
            onCreate(db);
        }
    }
}
