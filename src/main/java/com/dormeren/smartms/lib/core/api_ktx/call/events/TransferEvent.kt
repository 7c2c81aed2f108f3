/*
 * Session event with a caller-chosen type and a transfer target that may be null.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant

class TransferEvent(eventType: String, sessionId: String, val transferTo: VoipParticipant?): VoipSessionEvents(eventType, sessionId)
