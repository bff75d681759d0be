/*
 * Keeps cache entries in a HashMap for the life of the object, with synchronized access. Unlike
 * the database cache, it stores empty content and null ETags as given.
 */
package by.valbero.tasks.rest.cache;

import java.util.HashMap;
import java.util.Map;

public class DummyPersistentCache implements PersistentCache {
    private Map<String, PersistentCacheEntry> map = new HashMap<String, PersistentCacheEntry>();

    @Override
    public synchronized void putString(String key,
            PersistentCacheStringEntry entry) {
        map.put(key, entry);
    }

    @Override
    public synchronized PersistentCacheStringEntry getString(String key) {
        PersistentCacheEntry entry = map.get(key);
        // A missing key gives null, since instanceof is false for null.
        return entry instanceof PersistentCacheStringEntry ? (PersistentCacheStringEntry) entry
                : null;
    }

    @Override
    public synchronized void clear() {
        map.clear();
    }
}
