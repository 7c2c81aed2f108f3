package app.media3;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded least-recently-used cache of bitmaps by key (path): kind 11 of the myrules
 * BoundedLruCache R8 merge, as a class of its own. Exactly one of the two maps is set: primary
 * holds the bitmaps themselves (strong references), secondary holds soft references that the
 * collector may clear, so a cached entry can read back as null. Past maxSize entries the least
 * recently used one is dropped.
 */
public final class BitmapCache {

    public final LinkedHashMap<String, Object> primary;
    public final LinkedHashMap<String, Object> secondary;

    public BitmapCache(int maxSize, boolean strongReferences) {
        if (strongReferences) {
            this.primary = newLruMap(maxSize);
            this.secondary = null;
        } else {
            this.primary = null;
            this.secondary = newLruMap(maxSize);
        }
    }

    private static LinkedHashMap<String, Object> newLruMap(final int maxSize) {
        // Access order, so a read makes an entry the most recently used one.
        return new LinkedHashMap<String, Object>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
                return size() > maxSize;
            }
        };
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
        if (secondary != null) {
            secondary.put(key, new SoftReference<>(bitmap));
        } else {
            primary.put(key, bitmap);
        }
    }

    /** The cached bitmap, or null when there is none (or its soft reference was cleared). */
    public Object getCachedObject(String key) {
        if (secondary != null) {
            SoftReference<?> reference = (SoftReference<?>) secondary.get(key);
            return reference != null ? reference.get() : null;
        }
        return primary.get(key);
    }
}
