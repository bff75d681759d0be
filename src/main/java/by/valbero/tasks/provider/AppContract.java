/*
 * Content provider contract for a persistent cache. It fixes the authority, the base and cache
 * URIs, the MIME types and the column names. It also provides helpers to build a per-key URI, read
 * the key back, and mark or detect a sync-adapter caller through a query parameter.
 */
package by.valbero.tasks.provider;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public final class AppContract {

    public static class PersistentCacheColumns {
        public static final String CACHE_KEY = "cache_key";
        public static final String ETAG = "etag";
        public static final String CONTENT = "content";
    }

    /**
     * Appends caller_is_syncadapter=true. The matching check accepts only the exact string true,
     * so any other value or a missing parameter gives false.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(caller_is_syncadapter, "true").build();
    }

    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter(caller_is_syncadapter));
    }

    private static final String caller_is_syncadapter = "caller_is_syncadapter";

    public static final String CONTENT_AUTHORITY = "by.valbero.tasks.provider";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
            + CONTENT_AUTHORITY);

    private static final String PATH_PERSISTENT_CACHE = "persistent_cache";

    public static class PersistentCacheContract extends
            PersistentCacheColumns implements BaseColumns {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.k3.persistent_cache_item";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.k3.persistent_cache_item";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PERSISTENT_CACHE).build();

        public static Uri buildCacheUri(String cacheKey) {
            return CONTENT_URI.buildUpon().appendPath(cacheKey).build();
        }

        public static String getCacheKey(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    private AppContract() {
    }
}
