/*
 * Stores cached response bodies and their ETags as rows behind the app's content provider, keyed
 * by request key. putString inserts a row, getString reads the first row for a key, and clear
 * deletes every row, all through the ApplicationAdapter context's ContentResolver. Each method is
 * synchronized on the instance, so calls on one shared object run one at a time.
 */
package by.valbero.tasks.rest.cache;

import android.content.ContentValues;
import android.database.Cursor;

import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.provider.AppContract;

/**
 * Extending the column-constants class lets CACHE_KEY, ETAG and CONTENT be used unqualified.
 */
public class DBPersistentCache extends AppContract.PersistentCacheColumns
        implements PersistentCache {

    @Override
    public synchronized void putString(String key,
            PersistentCacheStringEntry entry) {
        String eTag = entry.getEtag();
        String content = entry.getContent();

        // A null or empty body is not stored, so it leaves any earlier entry for this key
        // unchanged.
        if (content == null || content.isEmpty()) {
            return;
        }

        ContentValues params = new ContentValues();
        params.put(CACHE_KEY, key);
        params.put(ETAG, eTag != null ? eTag : "");
        params.put(CONTENT, content);

        ApplicationAdapter.getInstance().getApplicationContext()
                .getContentResolver()
                .insert(AppContract.PersistentCacheContract.CONTENT_URI, params);
    }

    @Override
    public synchronized PersistentCacheStringEntry getString(String key) {
        PersistentCacheStringEntry entry = null;
        Cursor cur = ApplicationAdapter
                .getInstance()
                .getApplicationContext()
                .getContentResolver()
                .query(AppContract.PersistentCacheContract.buildCacheUri(key), null,
                        null, null, null);
        if (cur != null) {
            // Only the first matching row is read; a null or empty cursor gives a null result.
            if (cur.moveToFirst()) {
                String etag = cur.getString(cur.getColumnIndex(ETAG));
                String content = cur.getString(cur.getColumnIndex(CONTENT));

                entry = new PersistentCacheStringEntry();
                entry.setEtag(etag);
                entry.setContent(content);
            }
            // The cursor is closed whether or not a row was found.
            cur.close();
        }
        return entry;
    }

    @Override
    public synchronized void clear() {
        ApplicationAdapter
                .getInstance()
                .getApplicationContext()
                .getContentResolver()
                .delete(AppContract.PersistentCacheContract.CONTENT_URI, null, null);
    }
}
