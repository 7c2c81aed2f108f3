package app.registry

import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide registry of cached values by key; emptied with the SDK's other caches when the
 * account data is reset.
 */
object CacheRegistry {
    @JvmField
    val entries: MutableMap<String, Any> = ConcurrentHashMap()
}
