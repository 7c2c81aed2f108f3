package app.util

import android.content.Context
import android.util.Pair
import app.call.CallOptions
import com.oney.WebRTCModule.WebRTCModule
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * mode picks the work: 0 connects group channels, and any other value forwards the stored
 * arguments to WebRTCModule.a.
 */
class VoipCallTask : Runnable {
    @JvmField
    val mode: Int

    @JvmField
    val target: Any

    @JvmField
    val limit: Int

    @JvmField
    val flag: Boolean

    @JvmField
    val payload: Any

    // Connects to the listed channels, at most maxChannels of them
    constructor(context: Context, channels: List<*>, maxChannels: Int, isNeedToExecuteMultiCallsChannel: Boolean) {
        mode = 0
        target = channels
        limit = maxChannels
        flag = isNeedToExecuteMultiCallsChannel
        payload = context
    }

    constructor(module: WebRTCModule, value: Int, text: String, enabled: Boolean) {
        mode = 1
        target = module
        limit = value
        payload = text
        flag = enabled
    }

    override fun run() {
        when (mode) {
            0 -> {
                var i = 0
                while (true) {
                    val channels = target as List<*>
                    // The loop stops at the list's end or after limit entries, whichever comes
                    // first. For example, 5 channels with limit 3 means only indices 0 through 2
                    // are handled.
                    if (i >= channels.size || i >= limit) {
                        return
                    }
                    // Only the last channel of the list is marked as the last call
                    val isLast = if (flag) i == channels.size - 1 else false
                    val groupId = channels[i] as Int
                    // A channel that already has a call with id "group:<id>" is skipped and
                    // logged, not connected again.
                    if (STWCallManager.getInstance().getCallWithID("group:$groupId") == null) {
                        val callOptions = CallOptions(isLast, false)
                        val context = payload as Context
                        // Each connection is launched on the IO dispatcher, so run() returns
                        // before the connections finish.
                        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
                            connectToChannel(context, groupId, false, callOptions)
                        }
                    } else {
                        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "connectToNCustomChannels"), "SETTINGS|SETTINGS_USER", "already connected channel = $groupId")
                    }
                    i++
                }
            }
            else -> {
                WebRTCModule.a(target as WebRTCModule, limit, payload as String, flag)
            }
        }
    }
}
