package app.voip.onetoone

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * The call requests the call repositories make on a running session, through the call manager's own
 * checks (app.voip2.inviteNewParticipants: signed in, known session, started conference or PTT call).
 */
object ApiStatusHandler {

    @JvmStatic
    fun getCallApi(): CallApi = CallApi

    object CallApi {
        /**
         * Invites the recipients to the session; the session's own call keeps its media and recording, so
         * withRecording / withVideo only say what the caller expects, and userData (the status label) is not sent.
         */
        suspend fun inviteParticipantsSuspend(
            context: Context,
            sessionId: String,
            participants: List<STWRecipientSingle>,
            userData: String,
            withRecording: Boolean,
            withVideo: Boolean
        ): ApiResult<STWVCall> = app.voip2.inviteNewParticipants(
            context, sessionId, participants.map { it.internationalNumber }, null, null, false
        )
    }
}
