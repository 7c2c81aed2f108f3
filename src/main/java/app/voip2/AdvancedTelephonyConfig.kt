package app.voip2

import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant

/**
 * Extra call details for transfers and merges. Both fields default to null when they do not apply.
 */
data class AdvancedTelephonyConfig(
    /**
     * Participant transferring the call
     */
    val callTransferor: VoipParticipant? = null,
    /**
     * Ids of the merged sessions
     */
    val mergedSessionIds: String? = null
)
