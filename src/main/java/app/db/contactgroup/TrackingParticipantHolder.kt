package app.db.contactgroup

import app.contact4.MessageEventObserver

/**
 * The participant tracker of a tracking request: its observer, registered on the message bus while
 * the tracking runs, hears the participants' geolocation updates (event 35: request id and
 * geolocations) and hands them to the callback.
 */
class TrackingParticipantHolder {

    /** Told of each update: (request id, the participants' geolocations). */
    var callback: ((String, List<*>) -> Unit)? = null

    val observer = MessageEventObserver(this)
}
