/*
 * Asks the call API to add participants to an existing session and publishes the raw result to the
 * repository's inviteResultFlow before acting on it. On success the returned call's session
 * identifier is compared with the old one, and only a changed identifier re-initialises the
 * repository on the new session. Any other result is only logged.
 */
package app.voip.onetoone

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall

suspend fun inviteNewParticipants(
    context: Context,
    oldSessionId: String,
    participantsToInvite: List<IUiParticipant>,
    allParticipants: List<IUiParticipant>,
    title: String?,
    isHDVideo: Boolean,
    groupCallRepository: GroupCallRepositoryImp,
) {
    val inviteResult = STWCallApi.inviteParticipants(
        context,
        oldSessionId,
        participantsToInvite,
        allParticipants,
        title,
        isHDVideo,
    )
    // Set before branching, so observers of inviteResultFlow see failures as well as successes.
    groupCallRepository.inviteResultFlow.value = inviteResult
    when (inviteResult) {
        is ApiResult.Success -> {
            // The success payload is read as an STWVCall, and its sessionIdentifier is the session
            // the call now lives in.
            val newSessionId = (inviteResult.data as STWVCall).sessionIdentifier
            STWLoggerHelper.LOGGER.d(
                Pair.create("GroupCallRepositoryImp", "inviteNewParticipants"),
                "VOIP",
                "success to invite new participants , oldSessionId = $oldSessionId - newSessionId = $newSessionId"
            )
            // the server may move the call to a new session
            if (newSessionId != oldSessionId) {
                // Skipped when the identifier is unchanged, so an invite that stays in the same
                // session does not re-run initSession.
                groupCallRepository.initSession(context, newSessionId)
            }
        }

        else -> {
            STWLoggerHelper.LOGGER.d(
                Pair.create("GroupCallRepositoryImp", "inviteNewParticipants"),
                "VOIP",
                "fail to invite new participants : error = ${(inviteResult as ApiResult.Error<STWVCall>).error?.message}"
            )
        }
    }
}
