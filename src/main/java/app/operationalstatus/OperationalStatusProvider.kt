package app.operationalstatus

import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import core.SdkEnvironment

/**
 * Whether the operational status feature is available, computed once from the allowed flag in
 * the preferences and cached until a reset clears the cache, and the pending-update flag of the
 * operational status that StatusCheckCoroutine reads.
 */
internal object OperationalStatusProvider {

    /** The cached availability; null until it is first computed or after a reset. */
    var operationalStatusAvailability: Boolean? = null

    fun isOperationalStatusAvailable(): Boolean =
        operationalStatusAvailability ?: app.util6.isOperationalStatusAvailable.also {
            operationalStatusAvailability = it
        }

    fun setPendingOperationalStatusUpdate(pending: Boolean) {
        BooleanPreferenceWriter.putBoolean(
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context),
            pending,
            "OperationalStatusUpdatePending"
        )
    }
}
