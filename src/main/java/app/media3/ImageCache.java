package app.media3;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In memory image caching service.
 */
public final class ImageCache {

    // thread-safe map for cache storage
    public final ConcurrentHashMap cache = new ConcurrentHashMap<>();

    /**
     * Created lazily; creation is guarded by the class lock so only one instance is built.
     */
    public static ImageCache instance = null;

    public static ImageCache getInstance() {
        synchronized(ImageCache.class) {
            if (instance == null) {
                instance = new ImageCache();
            }
        }
        // Returned outside the lock; the field is not volatile.
        return instance;
    }

}
