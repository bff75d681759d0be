package by.valbero.tasks.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the persistent cache table of AppDatabase under AppContract.CONTENT_AUTHORITY: rows are
 * inserted and deleted on PersistentCacheContract.CONTENT_URI and read one key at a time through
 * PersistentCacheContract.buildCacheUri.
 */
public class AppProvider extends ContentProvider {

    private static final int PERSISTENT_CACHE = 100;
    private static final int PERSISTENT_CACHE_ITEM = 101;

    private static final UriMatcher uriMatcher = buildUriMatcher();

    private AppDatabase database;

    /**
     * The path is the contract's own: the last segment of CONTENT_URI, and one more segment (the
     * cache key) for a single entry.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String path = AppContract.PersistentCacheContract.CONTENT_URI.getLastPathSegment();
        matcher.addURI(AppContract.CONTENT_AUTHORITY, path, PERSISTENT_CACHE);
        matcher.addURI(AppContract.CONTENT_AUTHORITY, path + "/*", PERSISTENT_CACHE_ITEM);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        database = new AppDatabase(getContext());
        return true;
    }

    /**
     * Only a single key can be read; the key is passed to SQL as a parameter.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case PERSISTENT_CACHE_ITEM:
                SQLiteDatabase db = database.getReadableDatabase();
                return db.query(AppDatabase.Tables.PERSISTENT_CACHE, projection,
                        AppContract.PersistentCacheColumns.CACHE_KEY + "=?",
                        new String[]{AppContract.PersistentCacheContract.getCacheKey(uri)},
                        null, null, sortOrder);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case PERSISTENT_CACHE:
                return AppContract.PersistentCacheContract.CONTENT_TYPE;
            case PERSISTENT_CACHE_ITEM:
                return AppContract.PersistentCacheContract.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * The table replaces a row with the same cache_key, so inserting a key again overwrites its
     * entry. Returns the entry's own uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case PERSISTENT_CACHE:
                SQLiteDatabase db = database.getWritableDatabase();
                db.insert(AppDatabase.Tables.PERSISTENT_CACHE, null, values);
                return AppContract.PersistentCacheContract.buildCacheUri(
                        values.getAsString(AppContract.PersistentCacheColumns.CACHE_KEY));
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * With no selection, as DBPersistentCache.clear calls it, every row is deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case PERSISTENT_CACHE:
                SQLiteDatabase db = database.getWritableDatabase();
                return db.delete(AppDatabase.Tables.PERSISTENT_CACHE, selection, selectionArgs);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Entries are never updated in place: an insert with the same key replaces the row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
