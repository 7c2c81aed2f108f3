package com.dormeren.smartms.lib.core.network.voip

/**
 * The type Mbms event forwarder.
 */
class MbmsEventForwarder
/**
 * Instantiates a new Mbms event forwarder.
 *
 * @param owner the owner
 * @param type  the type
 */
(val owner: AbstractVoipCall, val type: Int) : com.dormeren.smartms.voip.Call.MbmsEventHandlerInterface {

    override fun onEvent(stwvCall: com.dormeren.smartms.voip.Call, event: com.dormeren.smartms.voip.call.Mbms.Event) {
        // Both branches are the same, so every type forwards the event to the owner unchanged.
        when (type) {
            0 -> owner.handleMBMSEvent(event)
            else -> owner.handleMBMSEvent(event)
        }
    }

}
