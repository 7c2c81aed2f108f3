package app.call.emergency

import logging.LogHelper
import android.content.Context
import android.util.Pair
import app.call.outgoing.OutgoingCallStarter
import app.call4.ContactSearchCallback
import app.call4.ConversationParams
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import text.StringFormatter

/**
 * Outgoing starter whose actual launch is handed off to the invoker function.
 */
class BaseCallLauncher(context: Context, params: ConversationParams, callback: ContactSearchCallback?, callType: Int) :
    OutgoingCallStarter(context, params, callback, callType) {

    /**
     * Must be set before launchCallInternal runs; it gets whether only available recipients are
     * called.
     */
    lateinit var invoker: suspend (Boolean) -> Any

    override suspend fun launchCallInternal() {
        LogHelper.logValue(" trigger Call isAvailableOnlyRecipients = ", availableOnly, STWLoggerHelper.LOGGER,
            Pair.create("BaseCallLauncher", "launchCall"), "VOIP")
        // prepareCall runs before the invoker so the launch starts from a prepared state.
        prepareCall()
        invoker(availableOnly)
    }
}
