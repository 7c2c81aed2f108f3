/*
 * Sets the event type to the given serviceState string during construction.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

data class SipPhoneServiceState(val serviceState: String) : STWEvent(){
    init {
        type = serviceState
    }
}
