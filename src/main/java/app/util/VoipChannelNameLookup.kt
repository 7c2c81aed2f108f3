/*
 * Resolves a group's channel name the same way as the button lookup, but the callback takes only
 * the name. It receives null for a missing channel, an inactive visitor channel or a contact
 * denying transmission, and the contact's display name otherwise. Each path calls the callback
 * exactly once.
 */
package app.util

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

/**
 * @param callback callback has channel name for given [groupId]
 * */
suspend fun voipChannelNameLookup(groupId: String, context: Context, callback: (String?) -> Unit) {
    val voipChannel = STWCallApi.getVoipChannelByGroupId(context, groupId)
    when (voipChannel) {
        null -> {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipCallUtilKt", "getChannelNameByGroupId"), "VOIP", "No channel for this channel id")
            callback(null)
        }
        else -> {
            val isVisitorChannel = voipChannel.isVisitorChannel
            val isChannelActive = voipChannel.isChannelActive
            STWLoggerHelper.LOGGER.w(Pair.create("VoipCallUtilKt", "getChannelNameByGroupId"), "VOIP", "isVisitorChannel = $isVisitorChannel  isActiveChannel = $isChannelActive ")
            when {
                isVisitorChannel && !isChannelActive -> callback(null)
                else -> {
                    // Throws NumberFormatException if groupId is not numeric, after the channel
                    // lookup has already run.
                    val contact = STWContactApi.getContactByGroupId(context, groupId.toLong())
                    val isTransmissionDenied = contact?.isTransmissionDenied
                    STWLoggerHelper.LOGGER.w(Pair.create("VoipCallUtilKt", "getChannelNameByGroupId"), "VOIP", "isTransmissionDenied = $isTransmissionDenied")
                    // A missing contact gives null here, so it reaches the else branch and passes
                    // a null name.
                    if (isTransmissionDenied == true) callback(null)
                    else callback(contact?.displayName)
                }
            }
        }
    }
}
