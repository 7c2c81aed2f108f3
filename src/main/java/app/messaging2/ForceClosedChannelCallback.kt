package app.messaging2

import android.util.Pair
import app.call5.CallManager
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.service.PhonePermissionCallback
import com.dormeren.smartms.lib.core.service.SmartMsManager
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment

/**
 * Restart of the channels that were force-stopped (SmartMsManager.startChannelAlreadyForceClosed):
 * a started channel clears the stored list; an error asks for the phone permissions it names, the
 * permission callback starting the restart again. (Kind 17 of CallbackDispatcher.)
 */
class ForceClosedChannelCallback(@JvmField val target: SmartMsManager) : CompletionCallback {

    override fun onCompletion(call: STWVCall?) {
        Logger.d(Pair.create("SmartMsManager", "startChannelAlreadyForceClosed"), "VOIP", "onCompletion")
        // Completing a force-closed channel clears the stored list of force-stopped
        // session ids.
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
            .put(
                "channels_sessions_ids_force_stopped",
                ""
            )
    }

    override fun onError(error: CallError) {
        Logger.d(Pair.create("SmartMsManager", "startChannelAlreadyForceClosed"), "VOIP", "onError")
        // A forced-closed channel error is passed on with a callback wrapping this
        // callback.
        CallManager.getInstance().requestPermissions(
            error.code,
            PhonePermissionCallback(this)
        )
    }
}
