package by.valbero.tasks.rest.cache;

/**
 * A cached answer whose content is the response body text.
 */
public class PersistentCacheStringEntry extends PersistentCacheEntry {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
