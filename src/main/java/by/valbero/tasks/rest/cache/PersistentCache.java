/*
 * A key-value store for cached string responses with ETags, which can be wiped.
 */
package by.valbero.tasks.rest.cache;

public interface PersistentCache {
    void putString(String key, PersistentCacheStringEntry entry);

    PersistentCacheStringEntry getString(String key);

    void clear();
}
