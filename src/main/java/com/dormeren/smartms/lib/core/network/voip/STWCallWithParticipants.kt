package com.dormeren.smartms.lib.core.network.voip

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.call.Parameters
import com.dormeren.smartms.voip.call.Participant

/**
 * Sip call with participants
 */
class STWCallWithParticipants(context: Context, call: Call, isOutgoing: Boolean,
                              parameters: Parameters?, status: Int,
                              callerParticipant: VoipParticipant, val participantsByState: Map<Participant.State, MutableList<VoipParticipant>>?,
                              isGeolocationEmergencyMode: Boolean, remoteCallerParticipant: VoipParticipant?, endCallStatus: Int):
    STWFreeCall(context, call, isOutgoing, parameters, status, callerParticipant, participantsByState, isGeolocationEmergencyMode, remoteCallerParticipant, endCallStatus)
