package app.sip

/**
 * What the SIP connection reports to its manager: events for the manager's handler, the
 * connection state, a reconnect, the end of an incoming request's processing and a failed request.
 */
interface SipCallbacks {
    fun sendEvent(what: Int, objectToSend: Any?)

    fun setCurrentConnectionState(connectionState: String)

    fun reconnect()

    fun onReceiveFinished(responseHolder: Any?)

    fun handleError(holder: Any?)
}
