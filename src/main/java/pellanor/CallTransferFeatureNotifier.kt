package pellanor

import com.dormeren.smartms.lib.core.api.call.VoipFeaturesChangedListener

/**
 * Tells the VoIP feature listeners that call transfer was allowed or forbidden (kind 15 of the
 * R8-merged [DradaVoCalibrationTask], body unchanged), run by CugSettingsRareTask when the
 * setting changes.
 */
class CallTransferFeatureNotifier(val target: Any?, val flag: Boolean) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        val callbacks = target as Set<VoipFeaturesChangedListener>
        for (callback in callbacks) {
            callback.onCallTransferFeatureChanged(flag)
        }
    }
}
