/*
 * Keeps a position-indexed view of the VoIP channel list so a device can connect to, disconnect
 * from and display channels by slot number. initializeChannelList fetches the channels and
 * rebuilds two maps under a shared lock: one from a "group:"-prefixed session id to a position,
 * and one from a position to a channel. Connect and disconnect resolve a position through the
 * second map, while initializeActiveChannelId and updateScreenDisplay go from a call's localID
 * through the first map to a channel. Until the list has been initialized, connect and disconnect
 * find nothing, log a warning and return.
 */
package app.hardware

import app.util.DeviceCompatibility
import app.util.ConnectToChannelCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.hardware.api.devices.siyata.SiyataLedManagerApi

object SiyataDeviceHandler {

    /**
     * Keys use the same "group:" plus session id form as a call's localID, so a call can be mapped
     * straight to its slot. Values are list indices from 0; for example, the third fetched channel
     * with session id 42 is stored as "group:42" to 2.
     */
    @JvmField var sessionIdAndPositionMap = LinkedHashMap<String?, Int>()
    /**
     * Filled in the same order as sessionIdAndPositionMap, so both maps agree on every position.
     */
    var positionAndChannelMap = LinkedHashMap<Int, STWVoipChannel>()
    @JvmField var activeChannelId: String? = null
    /**
     * Set to true just before the connect coroutine launches; while it is true,
     * connectToChannelWithPosition ignores further requests.
     */
    @JvmField var isConnecting = false
    @JvmField var isSyncing = false
    /**
     * Guards both maps; connect, disconnect and updateScreenDisplay read them only inside this
     * monitor.
     */
    val lock = Any()

    suspend fun initializeChannelList(context: Context) {
        // The channels are fetched before the lock is taken, so the lock is held only while the
        // maps are rebuilt.
        val channelList = STWCallApi.getAllVoipChannels(context, false, false, null)
        synchronized(lock) {
            sessionIdAndPositionMap.clear()
            positionAndChannelMap.clear()
            // Readers that still hold a reference to the old map see the cleared instance, not the
            // new contents.
            sessionIdAndPositionMap = LinkedHashMap()
            positionAndChannelMap = LinkedHashMap()
            // A null list leaves both maps empty, so later lookups by position fail with the
            // "channel list empty" warning.
            channelList?.forEachIndexed { index, channel ->
                sessionIdAndPositionMap["group:" + channel.channelSessionId] = index
                positionAndChannelMap[index] = channel
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "SiyataDeviceHandler",
                        "initializeChannelListSortAlphabetically"
                    ),
                    "HARDWARE",
                    "initialize sessionIdAndPositionMap and positionAndChannelMap with : " +
                            "position = " + index +
                            " - channelSessionId = " + channel.channelSessionId +
                            " - channelDisplayName = " + channel.channelDisplayName
                )
            }
        }
        // an already chosen active channel is kept when the list is synced again
        if(activeChannelId == null) initializeActiveChannelId()
    }

    @JvmStatic fun connectToChannelWithPosition(position: Int) {
        val TAG_CONNECT = "connectToChannelWithPosition"
        if (isConnecting) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SiyataDeviceHandler", TAG_CONNECT),
                "HARDWARE",
                "do not connect to channel at position " + position + " because there is already a channel connecting ..."
            )
            return
        }
        // This is checked separately from the position lookup so the log can tell an empty list
        // apart from a position that is not present.
        if (synchronized(lock) { positionAndChannelMap.isEmpty() }) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SiyataDeviceHandler", TAG_CONNECT),
                "HARDWARE",
                "channel list empty"
            )
            return
        }
        val channel = synchronized(lock) { positionAndChannelMap[position] }
        if (channel == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SiyataDeviceHandler", TAG_CONNECT),
                "HARDWARE",
                "channel not found"
            )
            return
        }
        channel.channelSessionId?.let {
            val channelSessionId = it.toLong()
            isConnecting = true
            STWLoggerHelper.LOGGER.i(
                Pair.create("SiyataDeviceHandler", TAG_CONNECT),
                "HARDWARE",
                "connect to channel with ID = $channelSessionId - at position = $position"
            )
            val context = MainApplication.context
            val callback = ConnectChannelCallback(position, channelSessionId)
            // The connect runs on the IO dispatcher, so this method returns at once and the result
            // arrives through the callback, which carries both the position and the session id.
            MainApplication.mMainApplicationCoroutineScope.launch(context = Dispatchers.IO) {
                ConnectToChannelCoroutine(
                    context,
                    channelSessionId,
                    false,
                    callback
                ).run()
            }
        } ?: STWLoggerHelper.LOGGER.w(
            Pair.create("SiyataDeviceHandler", TAG_CONNECT),
            "HARDWARE",
            "channel ID is null"
        )
    }

    /**
     * Unlike connecting, disconnecting has no in-progress guard, so it runs even while a connect
     * is pending.
     */
    @JvmStatic fun disconnectFromChannelWithPosition(position: Int) {
        val TAG_DISCONNECT = "disconnectFromChannelWithPosition"
        if (synchronized(lock) { positionAndChannelMap.isEmpty() }) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SiyataDeviceHandler", TAG_DISCONNECT),
                "HARDWARE",
                "channel list empty"
            )
            return
        }
        val channel = synchronized(lock) { positionAndChannelMap[position] }
        if (channel == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SiyataDeviceHandler", TAG_DISCONNECT),
                "HARDWARE",
                "channel not found"
            )
            return
        }
        channel.channelSessionId?.let {
            val channelSessionId = it.toLong()
            STWLoggerHelper.LOGGER.i(
                Pair.create("SiyataDeviceHandler", TAG_DISCONNECT),
                "HARDWARE",
                "disconnect from channel with ID = $channelSessionId - at position = $position"
            )
            // The call id is built in the same "group:" form used as keys in
            // sessionIdAndPositionMap.
            val call = STWCallApi.getCallWithId("group:$channelSessionId")
            call?.let {
                STWCallApi.stopCall(MainApplication.context, call)
            } ?: STWLoggerHelper.LOGGER.w(
                Pair.create("SiyataDeviceHandler", TAG_DISCONNECT),
                "HARDWARE",
                "call is null"
            )
        } ?: STWLoggerHelper.LOGGER.w(
            Pair.create("SiyataDeviceHandler", TAG_DISCONNECT),
            "HARDWARE",
            "channel ID is null"
        )
    }

    /**
     * Chooses the active channel among ongoing channel calls. No call gives null, and a single
     * call gives that call. With several calls, the first one whose channel is not auto-connected
     * wins, and otherwise the first call wins. For example, calls [A on an auto-connect channel, B
     * on a manual channel] give B's localID.
     */
    fun initializeActiveChannelId() {
        val allChannelCalls = STWCallApi.getAllChannelCalls()
        activeChannelId = when (allChannelCalls.size) {
            0 -> null
            1 -> allChannelCalls[0].localID
            else -> {
                // get the channel call with autoConnect = false
                val call =
                    allChannelCalls.firstOrNull {
                        // The maps are read here without the lock. An unknown localID gives a null
                        // position, the channel lookup then gives null, and that call is skipped.
                        val channel = positionAndChannelMap[sessionIdAndPositionMap[it.localID]]
                        channel != null && !channel.isChannelAutoConnection
                    }
                call?.localID ?: allChannelCalls[0].localID
            }
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("SiyataDeviceHandler", "initializeActiveChannelId"),
            "HARDWARE",
            "activeChannelId = $activeChannelId"
        )
    }

    fun updateScreenDisplay(
        context: Context,
        call: STWVCall?,
        event: Int
    ) {
        // On other devices the method returns before doing anything, including clearing the
        // screen.
        if(!DeviceCompatibility.isToronto()) return
        // The cast to STWPTTCall follows the check that the call type is 4; only calls that are
        // also channels are drawn.
        if (call != null && call.getCurrentCallType() == 4 && (call as STWPTTCall).isChannel) {
            // channelPosition is null when the call's id is unknown. The channel is then null, and
            // drawMsgText receives null id and name. Both are read under the lock that the channel
            // list's resync holds.
            val (channelPosition, channel) = synchronized(lock) {
                val position = sessionIdAndPositionMap[call.localID]
                position to positionAndChannelMap[position]
            }
            STWLoggerHelper.LOGGER.i(
                Pair.create("SiyataDeviceHandler", "updateScreenDisplay"),
                "HARDWARE",
                "Session ID = " + call.sessionID + "-  event = " + event + " - channel position = " + channelPosition
            )
            // Every event draws the channel's id and name with a status line. Event 0 shows the
            // floor owner's participant name, 1 and 4 both show the listening text, 2 shows the
            // incoming-call text and 3 shows the available-to-speak text.
            when (event) {
                0 -> SiyataLedManagerApi.drawMsgText(
                    channel?.channelSessionId?.toString(),
                    channel?.channelDisplayName,
                    call.getCurrentParticipantName(call.floorOwnerNameAndType.first),
                    false
                )
                1 -> SiyataLedManagerApi.drawMsgText(
                    channel?.channelSessionId?.toString(),
                    channel?.channelDisplayName,
                    context.getString(R.string.listening),
                    false
                )
                2 -> SiyataLedManagerApi.drawMsgText(
                    channel?.channelSessionId?.toString(),
                    channel?.channelDisplayName,
                    context.getString(R.string.incoming_call),
                    false
                )
                3 -> SiyataLedManagerApi.drawMsgText(
                    channel?.channelSessionId?.toString(),
                    channel?.channelDisplayName,
                    context.getString(R.string.available_to_speak),
                    false
                )
                4 -> SiyataLedManagerApi.drawMsgText(
                    channel?.channelSessionId?.toString(),
                    channel?.channelDisplayName,
                    context.getString(R.string.listening),
                    false
                )
                else -> STWLoggerHelper.LOGGER.w(
                    Pair.create("SiyataDeviceHandler", "updateScreenDisplay"),
                    "HARDWARE",
                    "Event is not supported"
                )
            }
        } else {
            // A null call, or any call that is not a channel PTT call, clears the screen instead
            // of drawing text.
            SiyataLedManagerApi.clearScreen(0)
            STWLoggerHelper.LOGGER.i(
                Pair.create("SiyataDeviceHandler", "updateScreenDisplay"),
                "HARDWARE",
                "Call is null or it is not a PTT call"
            )
        }
    }
}
