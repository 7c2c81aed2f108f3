/*
 * Runs one join attempt for a video meeting. It awaits the URL request, then either shows a
 * failure dialog through JitsiMeetManager or launches the meeting with the returned URL and the
 * user's display name. Error codes choose only the dialog body; the title and the OK button are
 * the same in every case.
 */
package app.util

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.error.MeetingRoomError
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import com.dormeren.smartms.lib.jitsi.data.JitsiErrorDialogContent

class MeetingJoinHandler(
    private val joinRequest: VideoConferenceUrlFetch,
    private val context: Context
) {
    suspend operator fun invoke() {
        when (val result = joinRequest.invoke()) {
            is ApiResult.Error<*> -> {
                // The error is cast to MeetingRoomError, so it must be one or the cast throws.
                // Codes 5 and 17 each get their own body text, and any other code gets the server
                // error text.
                when ((result.error as MeetingRoomError).code) {
                    5 -> JitsiMeetManager.getInstance().handleMeetingLaunchFailed(
                        JitsiErrorDialogContent(
                            context.getString(R.string.mdpi_force_meeting_cancellation_title),
                            context.getString(R.string.mdpi_force_meeting_cancellation_body),
                            context.getString(R.string.mdpi_ok)
                        )
                    )
                    17 -> JitsiMeetManager.getInstance().handleMeetingLaunchFailed(
                        JitsiErrorDialogContent(
                            context.getString(R.string.mdpi_force_meeting_cancellation_title),
                            context.getString(R.string.mdpi_meeting_limit_reached_body),
                            context.getString(R.string.mdpi_ok)
                        )
                    )
                    else -> JitsiMeetManager.getInstance().handleMeetingLaunchFailed(
                        JitsiErrorDialogContent(
                            context.getString(R.string.mdpi_force_meeting_cancellation_title),
                            context.getString(R.string.mdpi_server_error_body_with_time),
                            context.getString(R.string.mdpi_ok)
                        )
                    )
                }
            }
            is ApiResult.Success<*> -> {
                (result.data as String?)?.let {
                    // The success line is logged only when the URL is non-null.
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("JitsiRepoImpl", "onMeetJoinRequested"),
                        "VIDEO_CONFERENCING",
                        "Success getting video conferencing url"
                    )
                }
                // This is read with the application context, not the handler's. It is fetched even
                // when the URL is null, and is then unused.
                val displayName = STWAccountSettings.getInstance().getUserDisplayName(MainApplication.context)
                (result.data as String?)?.let {
                    // The launch uses the handler's context. A null URL on success leaves the call
                    // with no launch and no dialog.
                    JitsiMeetManager.getInstance().launchJitsiMeet(context, it, displayName)
                }
            }
        }
    }
}
