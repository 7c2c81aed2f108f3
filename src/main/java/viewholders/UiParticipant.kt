/*
 * Row model for one call participant; as a data class its equality covers every field, and
 * ParticipantDiffCallback uses that equality to detect changed contents.
 */
package viewholders

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

data class UiParticipant (
        val identifier: String
        ,var stwContact : STWSingleContact?
        ,val participantState: ParticipantState
        ,val participantType: Int
        ,var priority: Int?
        ,val supervisorMaxLevel: Long?
        ,var isTalking: Boolean?
        ,var lastTalkingTimeStamp: String?
        ,var isLastTalkingParticipant: Boolean?
)
