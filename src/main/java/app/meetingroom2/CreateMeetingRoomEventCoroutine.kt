/*
 * Builds a calendar file for a room's event from the share view model's selected start date and
 * calculated end date, then turns that file into a content URI through a FileProvider. It then
 * runs the email sender on the main dispatcher, passing the room, the caller's Ref holder, the URI
 * and onComplete. The file is only made when both dates are set; otherwise the email step still
 * runs, with a null URI.
 */
package app.meetingroom2

import android.content.Context
import android.net.Uri
import android.util.Pair
import androidx.core.content.FileProvider
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun createMeetingRoomEventCoroutine(
    viewModel: ShareMeetingRoomViewModel,
    context: Context,
    room: STWMeetingRoom,
    url: Ref.ObjectRef<Uri?>,
    onComplete : () -> Unit
) {
    val ics = Ref.ObjectRef<File?>()
    // Both dates are read from the current state value; if either is null, nothing is logged, no
    // file is made and ics stays empty.
    viewModel.searchStateFlow.value.selectedDate?.let { selectDate ->
        viewModel.searchStateFlow.value.calculatedEndDate?.let { endDate ->
            STWLoggerHelper.LOGGER.d(
                Pair.create("MeetingRoomsRepositoryImpl", "createMeetingRoomEvent"),
                "VOIP", "create Room Events with uuid ${room.uuid}"
            )
            ics.element = STWCallApi.createMeetingRoomEvent(
                context, room, selectDate, endDate
            )
        }
    }
    // A null file yields a null URI rather than a FileProvider lookup.
    val uri = ics.element?.let { file->
        FileProvider.getUriForFile(context, "com.teamontherun.provider", file)
    }

    // Only the email step is switched to the main dispatcher; the file work above runs on the
    // caller's dispatcher.
    withContext(Dispatchers.Main){
        SendMeetingRoomEmailCoroutine(room , url , uri , context , onComplete)()
    }
}
