package app.geolocation4

import account.response.ResponseResolver
import app.beacon.SipResponseCallback
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.LeaveGroupRequest
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationError
import core.SdkEnvironment
import kotlinx.coroutines.CompletableDeferred

/**
 * Sends the tracked participants of a "where are you" request to the server.
 */
object GeolocationSipHelper {

    /**
     * Sends the participant list of [requestId] (the SWTo header of the request) and waits for the
     * answer: null when it was sent, else the error (SipResponseCallback's geolocation kind).
     */
    suspend fun sendSubscriberDataUpdateRequest(requestId: String, participants: List<STWRecipient>): GeolocationError? {
        val result = CompletableDeferred<GeolocationError?>()
        SipManager.getInstance().addRequest(
            RequestContext(
                LeaveGroupRequest(SdkEnvironment.sdkState.context, requestId, participants),
                SipResponseCallback(result, 11),
                ResponseResolver(false)
            )
        )
        return result.await()
    }
}
