/*
 * Groups reach-back request events with their type strings, which keep RUNTIME retention. Both
 * event classes use a group id as the VoipSessionEvents session id. RenvaVelResponse takes it
 * directly, while RenvaVelRequest reads it from the received request object.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWRenvaVelRequestReceived

object RenvaVelRequestEvent {

    @Retention(AnnotationRetention.RUNTIME)
    annotation class RenvaVelRequestType {
        companion object {
            const val REACH_BACK_REQUEST_SENT = "reach_back_request.sent"
            const val REACH_BACK_REQUEST_RECEIVED = "reach_back_request.received"

            const val REACH_BACK_REQUEST_SENT_FAILURE = "reach_back_request.sent.failure"

            const val REACH_BACK_REQUEST_SENT_DISPATCHER_FAILURE =
                "reach_back_request.sent_dispatcher.failure"
            const val REACH_BACK_REQUEST_DELETED = "reach_back_request.deleted"
        }
    }

    class RenvaVelResponse(eventType: String, val groupId: String) :
        VoipSessionEvents(eventType, groupId)
    /**
     * groupId is read once at construction, so the session id keeps that value.
     */
    class RenvaVelRequest(eventType: String, val renvaVelRequest : STWRenvaVelRequestReceived):VoipSessionEvents(eventType,renvaVelRequest.groupId)

}
