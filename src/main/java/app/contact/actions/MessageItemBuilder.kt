/*
 * Turns one stored message into a MessageListItems.Messages row. Only an STWVoIPMessage gets a
 * call icon, a bracketed duration and a formatted call time. Any other message gets icon 0 and
 * null for both texts. The contact name is resolved through the owner only when the message has a
 * thread id; otherwise it stays null.
 */
package app.contact.actions

import app.util.DateUtils2
import app.util.StringUtils
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.call.STWVoIPSession
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage
import com.dormeren.smartms.messaging.util.MessageListItems

class MessageItemBuilder(private val owner: ContactNameViewModel) {

    suspend fun build(message: STWBaseMessage): MessageListItems.Messages {
        val conversationId = message.threadId
        val name = conversationId?.let { owner.resolveContactName(message, it) }

        val messageAvatarResId = if (message is STWVoIPMessage) {
            // Any voipType other than 5, 9 or 1 falls to the missed-call icon.
            when (message.voipType) {
                5L   -> R.drawable.call_list_audio
                9L   -> R.drawable.call_list_video
                1L   -> R.drawable.call_list_audio_ongoing
                else -> R.drawable.call_list_audio_missed
            }
        } else 0

        val voipContactDuration = if (message is STWVoIPMessage) {
            val voIPSessions = message.voIPSessions
            // The duration comes from the first session, and only when the session
            // list is non-null and non-empty.
            val singleton = message.voIPSessions
                ?.let { list ->
                    list.takeIf { !voIPSessions.isNullOrEmpty() }
                        ?.let { it.first() }
                }

            singleton?.let {
                val endTime = it.endTime
                val startTime = it.startTime
                // Both times are parsed with toLong, so a non-numeric value throws. A missing
                // time, or a difference of zero or less, yields an empty duration. The lambda then
                // returns null rather than empty brackets. For example, end 5000 and start 2000
                // give 3000, which is passed to formatElapsedTime and wrapped as "(…)".
                val differenceTime = if (!StringUtils.isEmpty(endTime) && !StringUtils.isEmpty(startTime))
                    endTime.toLong() - startTime.toLong() else 0L
                val duration =
                    if (differenceTime > 0) DateUtils2.formatElapsedTime(differenceTime) else ""
                if (duration.isNotEmpty()) "($duration)" else null
            }
        } else null

        val contactCallTime = if (message is STWVoIPMessage) {
            val serverdate = message.serverdate
            // Falls back to the local date when the server date is missing
            val mDate = if (StringUtils.isEmpty(serverdate)) message.localDate else serverdate
            // localDate is used without its own emptiness check. A null value there throws at the
            // !!, and a non-numeric one throws in toLong.
            DateUtils2.formatTime(MainApplication.context, mDate!!.toLong())
        } else null

        return MessageListItems.Messages(
            message,
            message.threadId,
            name,
            contactCallTime,
            voipContactDuration,
            messageAvatarResId
        )
    }
}
