/*
 * Wraps an integer connection state and sets its type to SIP_PHONE_STATE during construction.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

data class SipPhoneConnectState(val serviceState: Int) : STWEvent(){
    init {
        type = SipPhoneEvents.SIP_PHONE_STATE
    }
}
