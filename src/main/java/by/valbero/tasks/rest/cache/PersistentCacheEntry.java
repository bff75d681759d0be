package by.valbero.tasks.rest.cache;

/**
 * A cached answer's common part: the ETag the server sent with it, null or empty when none.
 */
public class PersistentCacheEntry {
    private String etag;

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
