/*
 * Reacts to the creation of a group conversation made to share a meeting room. On completion it
 * launches in the view model's scope and sends the room link to the new conversation, adding start
 * and end dates only when the calendar invite option is set. A successful send calls onSuccess. A
 * failed send and a failed creation are only logged, so onSuccess does not run for them.
 */
package app.meetingroom2

import text.StringFormatter
import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import logging.LogHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import kotlinx.coroutines.launch

class ShareRoomConversationCallback(
    private val viewModel: ShareMeetingRoomViewModel,
    private val context: Context,
    private val meetingRoom: STWMeetingRoom,
    private val onSuccess : () -> Unit
) : CreationConversationCallback {
    override fun completion(integer: Int?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ShareMeetingRoomViewmodel", "shareRoomMultipleContacts"),
            "VOIP",
            "Group conversation created successfully"
        )
        viewModel.viewModelScope.launch {
            // The integer from completion is taken as the new conversation's id; it may be null
            // and is passed on unchanged.
            val convId = integer
            // Example: with calendarInvite false, both dates are null even if selectedDate is set,
            // so the link goes out without an invite period.
            val startDate = if (viewModel.searchStateFlow.value.calendarInvite)
                viewModel.searchStateFlow.value.selectedDate
            else
                null
            val endDate = if (viewModel.searchStateFlow.value.calendarInvite)
                viewModel.searchStateFlow.value.calculatedEndDate
            else
                null
            when (STWMessagesApi.sendMeetingRoomLink(
                context,
                convId,
                meetingRoom,
                startDate,
                endDate
            )) {
                is ApiResult.Error<*> -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ShareMeetingRoomViewmodel", "shareRoomMultipleContacts"),
                        "VOIP",
                        "An error occurred while sending the meeting room link to the new conversation"
                    )
                }
                is ApiResult.Success<*> -> {
                   onSuccess()
                }
            }
        }
    }

    /**
     * Creation failed: no link is sent and onSuccess is not called; the error message is appended
     * to the log line.
     */
    override fun error(error: MessagingError) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ShareMeetingRoomViewmodel", "shareRoomMultipleContacts"),
            "VOIP",
            StringFormatter.concat("An error occurred while creating the new conversation", " ", error.message)
        )
    }
}
