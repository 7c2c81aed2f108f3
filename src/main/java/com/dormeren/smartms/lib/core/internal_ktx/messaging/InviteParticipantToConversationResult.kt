package com.dormeren.smartms.lib.core.internal_ktx.messaging

/** Invite success: nothing is done with the response */
suspend fun inviteParticipantToConversationResult(response: String?) {
}
