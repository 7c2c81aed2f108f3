package app.dispatch3

import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantListUpdated
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import app.notify2.CallsMainManager

/**
 * Checks whether the event sessionId matches the call's sessionIdentifier
 * (for events such as ParticipantListUpdated, SessionStopped, etc.).
 * The last variant instead passes the call's sessionIdentifier and the given
 * string to [CallsMainManager].
 */
class SessionEventMatcher(
  private val call: STWVCall,
  private val switch: Int
) : (Any?) -> Any? {

  /**
   * Switches 0 to 4 return a Boolean; switches 2, 3 and 4 all run the same check.
   */
  override fun invoke(event: Any?): Any? {
    when (switch) {
      0 -> {
        // Returns false for null or for any other event type, never throws.
        return (event is SessionStoppedEvent && event.sessionId == call.sessionIdentifier)
      }

      1 -> {
        return event is ParticipantListUpdated && event.sessionId == call.sessionIdentifier
      }

      2 -> {
        return (event is SessionStateEvents && event.sessionId == call.sessionIdentifier)
      }

      3 -> {
        return (event is SessionStateEvents && event.sessionId == call.sessionIdentifier)
      }

      4 ->{
        return (event is SessionStateEvents && event.sessionId == call.sessionIdentifier)
      }

    }
    // Any other [switch] expects [event] to be a String; a different type throws
    // ClassCastException.
    CallsMainManager.startWaitingVoipActivity(call.sessionIdentifier, event as String)
    return Unit
  }
}
