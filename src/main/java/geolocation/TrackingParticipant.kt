package geolocation

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.GeolocationErrorReason

/**
 * One tracked participant of a "where are you" conversation as the tracking table stores it
 * (GeolocationDBHelper.trackParticipants): the last position with its source, the tracking and
 * sharing settings, the last error and the participant's contact.
 */
data class TrackingParticipant(
    val participantId: String?,
    val conversationId: String?,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double?,
    val address: String?,
    val accuracy: Int,
    val provider: String?,
    val source: String?,
    val speed: Int,
    val timestamp: Double?,
    val street: String?,
    val city: String?,
    val country: String?,
    val trackingEnabled: Boolean,
    val trackingInterval: Int,
    val sharingEnabled: Boolean,
    val errorReason: GeolocationErrorReason,
    val errorMessage: String?,
    val batteryLevel: Int,
    val contact: STWSingleContact
)
