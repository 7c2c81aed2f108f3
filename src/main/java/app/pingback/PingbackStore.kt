package app.pingback

import android.content.SharedPreferences
import java.util.HashMap
import pingback.AttachmentQueryRunner

// Shared pingback state: a cache, the preferences and the collector.
object PingbackStore {
    /**
     * This cache is shared process-wide; it is a plain HashMap with no locking, so access must
     * stay on one thread.
     */
    var cache = HashMap<Any?, Any?>()

    var preferences: SharedPreferences? = null

    /**
     * Reading pingbackCollector before it is assigned throws.
     */
    lateinit var pingbackCollector: AttachmentQueryRunner
}
