/*
 * Live stream call that passes every constructor argument straight to STWLiveStreamCall and also
 * exposes extraData publicly as a nullable map from participant state to participants.
 */
package com.dormeren.smartms.lib.core.network.voip

import android.content.Context
import androidx.annotation.RestrictTo
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.call.Parameters
import com.dormeren.smartms.voip.call.Participant

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class MappedLiveStreamCall(
    context: Context, call: Call, isOutgoing: Boolean, parameters: Parameters,
    callId: Int?,
    callerParticipant: VoipParticipant,
    val extraData: Map<Participant.State, List<VoipParticipant>>?,
    isHdVideoEnabled: Boolean,
    streamMode: Int
) : STWLiveStreamCall(context, call, isOutgoing, parameters, callId, callerParticipant, extraData, isHdVideoEnabled, streamMode)
