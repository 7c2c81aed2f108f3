package settings

/**
 * Registry of the listeners waiting for the CUG settings synchronization: the rare settings task
 * calls [Callback.runCallback] on each, the frequent one [Callback.onAccountSettingsUpdated].
 * Dispatchers iterate a copy of [listeners], so a callback may unregister itself while called.
 */
class CugSettingsManager private constructor() {

    /** Listeners registered until their sync completes. */
    @JvmField
    val listeners: MutableSet<Callback> = HashSet()

    abstract class Callback {
        /** The rare CUG settings are completed. */
        abstract fun runCallback()

        /** The frequent CUG settings (account settings) are completed. */
        abstract fun onAccountSettingsUpdated()
    }

    companion object {
        @Volatile
        private var instance: CugSettingsManager? = null

        @JvmStatic
        fun getInstance(): CugSettingsManager =
            instance ?: synchronized(this) { instance ?: CugSettingsManager().also { instance = it } }
    }
}
