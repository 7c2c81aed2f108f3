package app.util

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Connects group channels (mode 0, the only mode: the merged react-native-webrtc mode had no
 * caller and is taken out).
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
                        val context = payload as Context
                        // Each connection is launched on the IO dispatcher, so run() returns
                        // before the connections finish.
                        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
                            STWCallApi.connectToChannel(context, groupId.toLong(), false)
                        }
                    } else {
                        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "connectToNCustomChannels"), "SETTINGS|SETTINGS_USER", "already connected channel = $groupId")
                    }
                    i++
                }
            }
        }
    }
}
