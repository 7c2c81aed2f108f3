package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event to be fired when user received all process list.
 *
 */
data class MyBusinessProcessListReceived(val param: Any? = null) : MyBusinessProcessListUpdate() {

    init {
        // Being a data class, equality and hashing use only param, so every instance with a null
        // param compares equal.
        type = "mybusiness.process.list.received"
    }
}
