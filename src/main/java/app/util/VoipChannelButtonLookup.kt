/*
 * Resolves the name to show for a voip channel's group and hands it to the callback together with
 * the button and position passed in, so the caller can label that button. Null is passed when no
 * channel exists, when a visitor channel is inactive, or when the group's contact denies
 * transmission. Otherwise the contact's display name is passed, which is itself null if no contact
 * is found.
 */
package app.util

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.ui.view.customfont.CustomFontButton

/**
 * @param callback callback has channel name for given [groupId]
 * */
suspend fun voipChannelButtonLookup(groupId: String, context: Context, callback: (String?, CustomFontButton, Int) -> Unit,
                                    button: CustomFontButton, position: Int) {
    val voipChannel = STWCallApi.getVoipChannelByGroupId(context, groupId)
    when (voipChannel) {
        null -> {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipCallUtilKt", "getChannelNameByGroupId"), "VOIP", "No channel for this channel id")
            callback(null, button, position)
        }
        else -> {
            val isVisitorChannel = voipChannel.isVisitorChannel
            val isChannelActive = voipChannel.isChannelActive
            STWLoggerHelper.LOGGER.w(Pair.create("VoipCallUtilKt", "getChannelNameByGroupId"), "VOIP", "isVisitorChannel = $isVisitorChannel  isActiveChannel = $isChannelActive ")
            when {
                isVisitorChannel && !isChannelActive -> callback(null, button, position)
                else -> {
                    // groupId must parse as a number here, because toLong throws
                    // NumberFormatException otherwise, even though the channel lookup above took
                    // it as a string.
                    val contact = STWContactApi.getContactByGroupId(context, groupId.toLong())
                    val isTransmissionDenied = contact?.isTransmissionDenied
                    STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "getChannelNameByGroupId"), "VOIP", "isTransmissionDenied = $isTransmissionDenied")
                    if (isTransmissionDenied == true) callback(null, button, position)
                    else callback(contact?.displayName, button, position)
                }
            }
        }
    }
}
