/*
 * Sends a room link to one conversation id. The selected start date and calculated end date are
 * added only while the calendar-invite flag is on; otherwise both go as null. It returns whatever
 * the messages API returns.
 */
package app.meetingroom2

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

suspend fun sendMeetingRoomLinkCoroutine(
    context: Context,
    id: Int,
    room: STWMeetingRoom,
    viewModel: ShareMeetingRoomViewModel
) = STWMessagesApi.sendMeetingRoomLink(
    context, id, room,
    if (viewModel.searchStateFlow.value.calendarInvite)
        viewModel.searchStateFlow.value.selectedDate else null,
    if (viewModel.searchStateFlow.value.calendarInvite)
        viewModel.searchStateFlow.value.calculatedEndDate else null
)
