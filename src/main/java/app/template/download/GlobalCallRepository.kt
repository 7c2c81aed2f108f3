package app.template.download

import android.content.Context
import app.di.PreferenceStore

/**
 * The global KMS repository (kms.RepositoryFactory.getGlobalRepository()) and the call settings of
 * utils.EmergencyCallUtils: it keeps the SDK context and reads the call features stored in its
 * preferences. It is the context role (kind 17) of the R8-merged CallSession, as a class of its own.
 */
class GlobalCallRepository(context: Context) {

    /** The SDK context this repository was built with. */
    @JvmField
    val target: Any = context

    val context: Context
        get() = target as Context

    /** Channel calls enabled ("EnabledChannelCall"); an unset preference reads as false. */
    fun isChannelCallEnabled(): Boolean {
        return PreferenceStore.getPreferences(context).getBoolean("EnabledChannelCall", false)
    }

    /** Prearranged calls enabled ("EnabledPrearrangedCall"); an unset preference reads as false. */
    fun isPrearrangedCallEnabled(): Boolean {
        return PreferenceStore.getPreferences(context).getBoolean("EnabledPrearrangedCall", false)
    }
}
