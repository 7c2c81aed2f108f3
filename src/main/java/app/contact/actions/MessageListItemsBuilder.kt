/*
 * Turns one message into a call-history row. Icon and label come from
 * ContactCallViewModel.resolveVoipIcons. VoIP messages also get a duration label from their first
 * session and a formatted time, while other messages get null for both.
 */
package app.contact.actions

import androidx.core.util.component1
import androidx.core.util.component2
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage
import com.dormeren.smartms.messaging.util.MessageListItems
import app.util.DateUtils2
import app.util.StringUtils

class MessageListItemsBuilder(private val viewModel: ContactCallViewModel) :
    suspend (STWBaseMessage) -> MessageListItems.Messages {

    override suspend fun invoke(message: STWBaseMessage): MessageListItems.Messages {
        val (icon, iconDescription) = viewModel.resolveVoipIcons(message)
        // Duration is end minus start of the first session: start 1000 and end 61000 pass 60000 to
        // formatDuration, shown as "(text)". No sessions, an empty time, a difference of zero or
        // less, or empty formatted text all give null.
        val voipDuration = if (message is STWVoIPMessage) {
            message.voIPSessions?.firstOrNull()?.let { voipSession ->
                    val from = voipSession.startTime
                    val to = voipSession.endTime
                    if (StringUtils.isEmpty(from) || StringUtils.isEmpty(to)) null
                    else {
                        to.toLong() - from.toLong()
                    }
                }?.let { duration ->
                    if (duration > 0) app.media.DateUtil.formatDuration(duration) else ""
                }
                ?.takeIf { it.isNotEmpty() }
                ?.let { "($it)" }
        } else null
        // Uses serverdate unless StringUtils reports it empty, otherwise localDate, and parses the
        // chosen text as a Long before formatting.
        val time = if (message is STWVoIPMessage) {
            val time =
                if (StringUtils.isEmpty(message.serverdate)) message.localDate else message.serverdate
            DateUtils2.formatTime(MainApplication.context, time!!.toLong())
        } else null
        return MessageListItems.Messages(
            message = message,
            messageTime = time,
            callDuration = voipDuration,
            callIcon = icon,
            callType = iconDescription,
        )
    }
}
